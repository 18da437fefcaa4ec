package com.zalrenex.maas360.copyblocker;

import android.content.Context;
import android.os.Handler;
import android.sec.clipboard.ClipboardExManager;

/**
 * Manager handed out for Samsung's "clipboardEx" service, in place of the device's own.
 */
public class SamsungClipboardManager extends ClipboardExManager {

    /**
     * Null until setInstance is called; getInstance returns whatever was set last.
     */
    private static SamsungClipboardManager sInstance;

    public SamsungClipboardManager(Context context, Handler handler, ClipboardExManager clipboardExManager) {
        super(context, handler);
    }

    public static SamsungClipboardManager getInstance() {
        return sInstance;
    }

    public static void setInstance(SamsungClipboardManager instance) {
        sInstance = instance;
    }
}
