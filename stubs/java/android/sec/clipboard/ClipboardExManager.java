package android.sec.clipboard;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for Samsung's clipboard service class android.sec.clipboard.ClipboardExManager
 * ("clipboardEx"), which exists only on Samsung devices: only the constructor that the SDK's
 * SamsungClipboardManager calls.
 */
public class ClipboardExManager {

    public ClipboardExManager(Context context, Handler handler) {
    }
}
