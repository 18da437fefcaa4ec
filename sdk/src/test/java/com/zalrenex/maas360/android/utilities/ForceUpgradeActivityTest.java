/*
 * Drives the upgrade prompt activity under Robolectric. launch builds its intent from the cancel
 * and soft-block flags and an optional message encoded as Base64. The tests read the shown HTML
 * from the WebView's last loaded data, click the store link and pick a postpone period. They then
 * check the FORCE_UPGRADE_SHARED_PREF preferences and the cancel broadcast. With cancel
 * disallowed, back is ignored until the store link finds no handler.
 */
package com.zalrenex.maas360.android.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForceUpgradeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The message is Base64-encoded with DEFAULT flags. A null message leaves the extra out, so
     * the activity shows its built-in text.
     */
    private ForceUpgradeActivity launch(boolean allowCancel, boolean pureSoftBlock, String message) {
        Intent intent = new Intent(app, ForceUpgradeActivity.class)
                .putExtra(ForceUpgradeActivity.ALLOW_CANCEL, allowCancel)
                .putExtra(ForceUpgradeActivity.PURE_SOFT_BLOCK_MODE, pureSoftBlock);
        if (message != null) {
            intent.putExtra(ForceUpgradeActivity.UPGRADE_MSG,
                    Base64.encodeToString(message.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
        }
        // setup() runs create, start and resume, so the views exist when the test looks them up.
        return Robolectric.buildActivity(ForceUpgradeActivity.class, intent).setup().get();
    }

    private static String shownMessage(ForceUpgradeActivity activity) {
        WebView message = activity.findViewById(R.id.upgrade_msg_webview);
        // The shadow keeps the data last passed to loadDataWithBaseURL, which is how the message
        // reaches the page.
        return shadowOf(message).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void softBlockShowsTheMessageAndPostponesByDays() {
        ForceUpgradeActivity activity = launch(true, true, "<p>Version 9 is out</p>");
        assertEquals("<p>Version 9 is out</p>", shownMessage(activity));
        activity.findViewById(R.id.go_to_playstore_link).performClick();
        // The store link starts a market details URI for this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        Spinner postpone = activity.findViewById(R.id.prompt_after_days_spinner);
        assertEquals(View.VISIBLE, postpone.getVisibility());
        assertEquals(4, postpone.getCount());
        // Position 2 means 3 days, stored in milliseconds: 3 × 24 × 3600 × 1000 = 259,200,000 as
        // the next prompt interval.
        postpone.setSelection(2);
        // Selection callbacks are posted to the main looper, so it is idled before the preferences
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences preferences = app.getSharedPreferences(ForceUpgradeActivity.FORCE_UPGRADE_SHARED_PREF,
                Context.MODE_PRIVATE);
        assertEquals(3 * 24 * 3600 * 1000L, preferences.getLong(ForceUpgradeActivity.NEXT_PROMPT_INTERVAL, 0));
        assertTrue(preferences.getBoolean(ForceUpgradeActivity.PURE_SOFT_BLOCK_MODE, false));
        assertEquals(ForceUpgradeActivity.FORCE_UPGRADE_DIALOG_CANCEL_ACTION,
                shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(activity.isFinishing());

        // Soft-block off with cancel allowed still offers four choices, and a null message falls
        // back to upgrade_app_text.
        ForceUpgradeActivity byHours = launch(true, false, null);
        assertTrue(shownMessage(byHours).contains(byHours.getString(R.string.upgrade_app_text)));
        assertEquals(4, ((Spinner) byHours.findViewById(R.id.prompt_after_days_spinner)).getCount());
    }

    @Test
    public void blockWithoutCancelKeepsTheUserUntilNoStoreIsFound() {
        ForceUpgradeActivity activity = launch(false, false, null);
        assertTrue(shownMessage(activity).contains(activity.getString(R.string.block_app_to_upgrade)));
        // Without cancel there is no postpone choice, and back does not finish the activity.
        assertEquals(View.GONE, activity.findViewById(R.id.prompt_after_days_spinner).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // checkActivities(true) makes starting an intent with no handler fail, so the link click
        // takes the store-not-available path and shows a toast.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.go_to_playstore_link).performClick();
        assertEquals(activity.getString(R.string.playstore_not_available), ShadowToast.getTextOfLatestToast());
        // After that failure, back finishes the activity and sends the cancel broadcast.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(ForceUpgradeActivity.FORCE_UPGRADE_DIALOG_CANCEL_ACTION,
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
