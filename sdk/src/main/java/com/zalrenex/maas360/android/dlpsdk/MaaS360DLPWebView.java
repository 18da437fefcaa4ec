/*
 * A WebView whose constructors each call super and then apply the copy-paste policy to its
 * text-selection menu. While the SDK's copy-paste restriction is set and the host auto-enforces
 * it, on API 24 and later the share, web search and process-text menu items are disabled. Policy
 * is read only at construction, so later policy changes leave existing views as they are.
 */
package com.zalrenex.maas360.android.dlpsdk;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MaaS360DLPWebView extends WebView {

    public MaaS360DLPWebView(Context context) {
        super(context);
        disableCopyPasteLeakMenuItems();
    }

    public MaaS360DLPWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableCopyPasteLeakMenuItems();
    }

    public MaaS360DLPWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disableCopyPasteLeakMenuItems();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MaaS360DLPWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        disableCopyPasteLeakMenuItems();
    }

    @Deprecated
    public MaaS360DLPWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        disableCopyPasteLeakMenuItems();
    }

    private void disableCopyPasteLeakMenuItems() {
        if (MaaS360DLPSDK.getInstance().isRestrictCopyPaste()
                && MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictCopyPaste()) {
            // setDisabledActionModeMenuItems exists only from API 24, so older devices keep the
            // full menu.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                WebSettings thisWebSettings = getSettings();
                // The three item flags are OR-ed into one mask, because the call replaces the
                // whole disabled set at once.
                thisWebSettings.setDisabledActionModeMenuItems(
                        WebSettings.MENU_ITEM_SHARE | WebSettings.MENU_ITEM_WEB_SEARCH
                                | WebSettings.MENU_ITEM_PROCESS_TEXT
                );
            }
        }
    }
}
