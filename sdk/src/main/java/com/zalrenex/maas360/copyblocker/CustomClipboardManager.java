package com.zalrenex.maas360.copyblocker;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.ServiceManager;

/**
 * Clipboard manager handed out for the clipboard service. While the checker says copy-paste is
 * restricted, a clip set in the app stays in the app: it can be pasted inside the app, and the
 * system clipboard does not get it (nor is the system's clip read). Otherwise every call goes to
 * the system clipboard.
 */
public class CustomClipboardManager extends ClipboardManager {

    /**
     * Null until setInstance is called; getInstance returns whatever was set last.
     */
    private static CustomClipboardManager sInstance;

    private static ICopypasteRestrictChecker sCopyPasteRestrictChecker;

    /**
     * The clip kept in the app while copy-paste is restricted. It is the process's, so it does not
     * depend on which manager instance is handed out.
     */
    private static ClipData sAppClip;

    private final Context mContext;

    private final ClipboardManager mSystemClipboard;

    public CustomClipboardManager(Context context, ClipboardManager systemClipboard)
            throws ServiceManager.ServiceNotFoundException {
        // The superclass gets a handler on the main looper.
        super(context, new Handler(context.getMainLooper()));
        mContext = context;
        mSystemClipboard = systemClipboard;
    }

    public static CustomClipboardManager getInstance() {
        return sInstance;
    }

    public static void setInstance(CustomClipboardManager instance) {
        sInstance = instance;
    }

    public static void setCopyPasteRestrictChecker(ICopypasteRestrictChecker checker) {
        sCopyPasteRestrictChecker = checker;
    }

    private static boolean isRestricted() {
        // With no checker set, copy-paste counts as unrestricted.
        return sCopyPasteRestrictChecker != null && sCopyPasteRestrictChecker.isDataProtectionRestrictCopyPaste();
    }

    @Override
    public void setPrimaryClip(ClipData clip) {
        if (isRestricted()) {
            // The system clipboard keeps its earlier clip.
            sAppClip = clip;
        } else {
            mSystemClipboard.setPrimaryClip(clip);
        }
    }

    @Override
    public ClipData getPrimaryClip() {
        // The read source follows the current restriction. A clip stored while restricted is
        // hidden once the restriction lifts, and it shows again if the restriction returns.
        return isRestricted() ? sAppClip : mSystemClipboard.getPrimaryClip();
    }

    @Override
    public ClipDescription getPrimaryClipDescription() {
        if (isRestricted()) {
            return sAppClip == null ? null : sAppClip.getDescription();
        }
        return mSystemClipboard.getPrimaryClipDescription();
    }

    @Override
    public boolean hasPrimaryClip() {
        return isRestricted() ? sAppClip != null : mSystemClipboard.hasPrimaryClip();
    }

    @Override
    public void clearPrimaryClip() {
        if (isRestricted()) {
            sAppClip = null;
        } else {
            mSystemClipboard.clearPrimaryClip();
        }
    }

    @Override
    public CharSequence getText() {
        if (isRestricted()) {
            // Only the first item is read, coerced to text. An empty clip gives null.
            return sAppClip == null || sAppClip.getItemCount() == 0 ? null : sAppClip.getItemAt(0).coerceToText(mContext);
        }
        return mSystemClipboard.getText();
    }

    @Override
    public void setText(CharSequence text) {
        // The label is null. This goes through setPrimaryClip, so the restriction applies.
        setPrimaryClip(ClipData.newPlainText(null, text));
    }

    @Override
    public boolean hasText() {
        if (isRestricted()) {
            // This is true only for plain-text clips, even though getText can coerce other clips
            // to text.
            return sAppClip != null && sAppClip.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
        }
        return mSystemClipboard.hasText();
    }
}
