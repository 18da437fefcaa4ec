package com.zalrenex.maas360.copyblocker;

/**
 * Tells the SDK's clipboard managers whether copy-paste is restricted at the moment.
 */
public interface ICopypasteRestrictChecker {

    /**
     * Consulted on every call to CustomClipboardManager, so the answer can change between calls.
     */
    boolean isDataProtectionRestrictCopyPaste();
}
