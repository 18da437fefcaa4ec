/*
 * Robolectric tests of the copy-paste restriction. With it on, text copied through a secure
 * activity's clipboard stays out of the system clipboard, and a web view, text-selection menus and
 * web-view intents lose their share and search paths. Each test builds a fresh SDK with every
 * auto-enforce flag on and sets the restriction before launching the secure activity, so the
 * activity sees the policy from its creation.
 */
package com.zalrenex.maas360.android.dlpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CopyPasteRestrictionTest {

    @Test
    public void copiedTextStaysInTheAppWhileRestricted() {
        MaaS360DLPSDK sdk = DlpTestSupport.newSdk();
        sdk.setRestrictCopyPaste(true);
        Activity activity = Robolectric.buildActivity(MaaS360SecureActivity.class).setup().get();
        // The application's clipboard is the system one, so the test can tell whether a write
        // through the activity's clipboard reached it.
        ClipboardManager system = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);

        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("note", "secret"));
        // While restricted, the activity's clipboard hands back what it was given, but the system
        // clipboard gets no clip at all.
        assertEquals("secret", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertFalse(system.hasPrimaryClip());

        // Turning the restriction off on the same SDK reaches the activity that already exists:
        // its next setText lands in the system clipboard, so the activity's clipboard follows the
        // current policy, not the one in force when it was created.
        sdk.setRestrictCopyPaste(false);
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText("public");
        assertEquals("public", system.getText().toString());
    }

    @Test
    public void webViewAndActionModeLoseTheirLeakingItems() {
        MaaS360DLPSDK sdk = DlpTestSupport.newSdk();
        sdk.setRestrictCopyPaste(true);
        Activity activity = Robolectric.buildActivity(MaaS360SecureActivity.class).setup().get();

        // The anonymous subclass caches one settings object, so whatever the web view stores
        // during construction is still there when the assertion reads it back.
        WebView webView = new MaaS360DLPWebView(activity) {
            private WebSettings settings;

            @Override
            public WebSettings getSettings() {
                // Robolectric's settings do not keep the disabled items
                if (settings == null) {
                    settings = new RoboWebSettings() {
                        private int disabled;

                        @Override
                        public void setDisabledActionModeMenuItems(int menuItems) {
                            disabled = menuItems;
                        }

                        @Override
                        public int getDisabledActionModeMenuItems() {
                            return disabled;
                        }
                    };
                }
                return settings;
            }
        };
        // The three disabled items are expected together as one bit mask: share, web search and
        // process-text.
        assertEquals(WebSettings.MENU_ITEM_SHARE | WebSettings.MENU_ITEM_WEB_SEARCH | WebSettings.MENU_ITEM_PROCESS_TEXT,
                webView.getSettings().getDisabledActionModeMenuItems());

        // Four items go in and two come out, Copy and Translate: the padded, lower-case ' web
        // search ' title is removed just like 'Share'.
        Menu menu = menu(activity, "Copy", "Share", " web search ", "Translate");
        MaaS360DLPSDKActivityUtils.getInstance().onActionModeStarted(menu, activity);
        assertEquals(2, menu.size());
        assertEquals("Translate", menu.getItem(1).getTitle());
        menu = menu(activity, "Copy", "Paste", "Share", "Translate");
        // With the extra list, Copy, Paste and Translate remain and only Share goes, so three of
        // four are left and Translate moves to index 2.
        MaaS360DLPSDKActivityUtils.getInstance().onActionModeStarted(menu, activity, Arrays.asList("translate"));
        assertEquals(3, menu.size());
        assertEquals("Translate", menu.getItem(2).getTitle());

        MaaS360DLPSDKActivityUtils utils = MaaS360DLPSDKActivityUtils.getInstance();
        // A web-search intent from a web view comes back null, and the policy toast is shown in
        // its place.
        assertNull(utils.filterWebViewIntent(activity, new Intent(Intent.ACTION_WEB_SEARCH)));
        assertEquals("This action is not allowed as per corporate policy", ShadowToast.getTextOfLatestToast());
        // A chooser that wraps a plain-text send is dropped as well, while a plain view of a web
        // address passes through non-null.
        assertNull(utils.filterWebViewIntent(activity,
                Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain"), null)));
        assertNotNull(utils.filterWebViewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/"))));
    }

    /**
     * Builds a fake menu from the titles in order, with ids starting at 1 and group and order both
     * 0, so getItem(i) follows the given titles.
     */
    private static Menu menu(Activity activity, String... titles) {
        RoboMenu menu = new RoboMenu(activity);
        for (int i = 0; i < titles.length; i++) {
            menu.add(0, i + 1, 0, titles[i]);
        }
        return menu;
    }
}
