/*
 * Covers IntentUtils helpers under Robolectric, with other apps registered through InstalledApps
 * and the shadow package manager. The timer test polls the shadow alarm manager until exactly the
 * expected alarm remains. Chooser tests build dialogs on a real Activity, click rows or buttons,
 * and collect clicks in RecordingListener. The import test swaps in ImagesOnlyPhotosPackageManager
 * so the photo package resolves only for image types. The last test covers binding, starting
 * services, broadcasts and file-name lookup through RowsProvider.
 */
package com.zalrenex.maas360.android.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalrenex.maas360.android.utilities.IntentUtils.ChooserParams;
import com.zalrenex.maas360.android.utilities.IntentUtils.IAppChooserListener;
import com.zalrenex.maas360.android.utilities.IntentUtils.ListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class IntentUtilsTest {

    /**
     * The package that the custom shadow filters on and that the import test expects with an image
     * type.
     */
    private static final String PHOTOS = "com.google.android.apps.photos";

    /** A device whose photo app answers requests for images only, not for any type. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class ImagesOnlyPhotosPackageManager extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
            List<ResolveInfo> infos = new ArrayList<ResolveInfo>(super.queryIntentActivities(intent, flags));
            infos.removeIf(info -> "*/*".equals(intent.getType()) && PHOTOS.equals(info.activityInfo.packageName));
            return infos;
        }
    }

    /**
     * Keeps only item clicks, appending in order. The always-choice test relies on index 1 being
     * the second delivery.
     */
    private static class RecordingListener implements IAppChooserListener {
        final List<ListItem> clicked = new ArrayList<ListItem>();

        @Override
        public void onItemClicked(ListItem item) {
            clicked.add(item);
        }

        @Override
        public void onChooserDismissed() {
        }

        @Override
        public void onChooserShown() {
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's package manager, used to add activities, icons, services and receivers.
     */
    private final ShadowPackageManager packageManager = shadowOf(app.getPackageManager());

    /**
     * The IntentFilter constructor that takes a type can throw MalformedMimeTypeException, hence
     * the throws clause.
     */
    private static IntentFilter filter(String action, String dataType) throws Exception {
        IntentFilter filter = new IntentFilter(action, dataType);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        return filter;
    }

    /**
     * Returns the type of the first intent aimed at the package. get() throws when no intent
     * targets it, which fails the test.
     */
    private static String typeFor(List<Intent> intents, String packageName) {
        return intents.stream().filter(intent -> packageName.equals(intent.getComponent().getPackageName()))
                .findFirst().get().getType();
    }

    /**
     * Polls up to 100 times at 20 ms each, about 2 s in all, until exactly one alarm carrying
     * operation is scheduled, then asserts that state.
     */
    private static ScheduledAlarm awaitOnlyAlarm(ShadowAlarmManager alarms, PendingIntent operation) throws Exception {
        for (int i = 0; i < 100 && !(alarms.getScheduledAlarms().size() == 1
                && alarms.peekNextScheduledAlarm().operation == operation); i++) {
            Thread.sleep(20);
        }
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(operation, alarms.peekNextScheduledAlarm().operation);
        return alarms.peekNextScheduledAlarm();
    }

    @Test
    public void timersScheduleAndCancelAlarms() throws Exception {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The 60000 passed here is read back as the alarm's repeat interval.
        PendingIntent sync = IntentUtils.cancelAndCreatePendingIntent(app, 5000, 60000, "SYNC",
                PersistentNotificationService.class);
        assertEquals(60000, awaitOnlyAlarm(alarms, sync).getIntervalMs());

        long now = System.currentTimeMillis();
        PendingIntent expiry = IntentUtils.createNonRepeatingBroadcastTimer(app, 10000, "EXPIRE",
                AbstractNetworkChangeReceiver.class, Collections.singletonMap("id", "7"));
        // Cancelling sync leaves the one-shot expiry as the only alarm.
        IntentUtils.cancelIntent(app, sync);
        ScheduledAlarm once = awaitOnlyAlarm(alarms, expiry);
        assertEquals(AlarmManager.RTC_WAKEUP, once.getType());
        // RTC_WAKEUP uses wall-clock time, so the trigger falls at least 10000 ms after now.
        assertTrue(once.getTriggerAtMs() >= now + 10000);
        // The map entry becomes a string extra, and the saved intent is limited to this app's
        // package.
        assertEquals("7", shadowOf(expiry).getSavedIntent().getStringExtra("id"));
        assertEquals(app.getPackageName(), shadowOf(expiry).getSavedIntent().getPackage());
    }

    @Test
    public void appChooserGroupsAppsAndDeliversTheClickedOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] packages = {"com.zalrenex.maas360.android.pim", "org.example.notes"};
        for (int i = 0; i < packages.length; i++) {
            InstalledApps.addActivity(packages[i], new IntentFilter(Intent.ACTION_SEND, "text/plain"));
            ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(packages[i], packages[i] + ".Main"), 0);
            // Each package gets its own icon id, resolved to a ColorDrawable of color i + 1, so
            // rows can be told apart by icon.
            info.icon = 0x7f020001 + i;
            packageManager.addOrUpdateActivity(info);
            packageManager.addDrawableResolution(packages[i], info.icon, new ColorDrawable(i + 1));
        }
        RecordingListener listener = new RecordingListener();

        AlertDialog dialog = IntentUtils.showAppChooser(activity,
                Arrays.asList(new Intent(Intent.ACTION_SEND).setType("text/plain")), "Share", listener, null);
        ListView rows = dialog.getListView();
        // Two apps give three rows. Rows 0 and 2 are the apps, and row 1 separates them, so
        // clicking row 2 picks the second package.
        assertEquals(3, rows.getAdapter().getCount());
        // Each app's row shows its own icon.
        for (int row = 0; row < 3; row += 2) {
            ImageView icon = (ImageView) ((ViewGroup) rows.getAdapter().getView(row, null, rows)).getChildAt(0);
            // Row 0 shows color 1 and row 2 shows color 2.
            assertEquals(row / 2 + 1, ((ColorDrawable) icon.getDrawable()).getColor());
        }
        shadowOf(dialog).clickOnItem(2);
        assertEquals("org.example.notes", listener.clicked.get(0).mPackageName);

        // When no app handles the action, a dialog is still shown instead of null being returned.
        AlertDialog empty = IntentUtils.showAppChooser(activity,
                Arrays.asList(new Intent("com.example.NOTHING")), "Open", listener, null);
        assertTrue(empty.isShowing());
    }

    @Test
    public void alwaysChoiceIsRememberedPerMimeTypeUntilCleared() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme("content");
        InstalledApps.addActivity("com.example.reader", view);
        RecordingListener listener = new RecordingListener();
        // The mime type is the key of the remembered choice. The Always text labels the positive
        // button clicked below.
        ChooserParams params = new ChooserParams.ChooserParamsBuilder().setContext(activity)
                .setIntents(Arrays.asList(new Intent(Intent.ACTION_VIEW, Uri.parse("content://docs/report"))))
                .setListener(listener).setAlwaysButtonText("Always").setMimeType("application/pdf")
                .setSelectedBackground(android.R.color.darker_gray).build();

        AlertDialog dialog = IntentUtils.showNewAppChooser(params);
        // Selects the only row, the reader, then presses the positive button to remember it.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Delivery is posted to the main looper, so it is idled before clicks are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listener.clicked.size());

        // With a choice stored for application/pdf, no dialog is built. null comes back and the
        // reader goes straight to the listener as the second click.
        assertNull(IntentUtils.showNewAppChooser(params));
        assertEquals("com.example.reader", listener.clicked.get(1).name);
        // Clearing the stored choices brings the dialog back.
        IntentUtils.clearAppPreferences(activity);
        assertNotNull(IntentUtils.showNewAppChooser(params));
    }

    @Test
    @Config(shadows = ImagesOnlyPhotosPackageManager.class)
    public void importIntentsOfferCameraFilesAndImagePickers() throws Exception {
        Uri photo = Uri.parse("content://com.example.files/photo.jpg");
        InstalledApps.addActivity("com.example.camera", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        InstalledApps.addActivity("com.example.files", filter(Intent.ACTION_GET_CONTENT, "*/*"));
        InstalledApps.addActivity(PHOTOS, filter(Intent.ACTION_GET_CONTENT, "image/*"));

        List<Intent> all = IntentUtils.getImportIntents(app, true, photo, true, false,
                Collections.<String>emptySet(), Collections.<String>emptyList()).second;
        assertEquals(3, all.size());
        assertEquals(photo, all.get(0).getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals("*/*", typeFor(all, "com.example.files"));
        assertEquals("image/*", typeFor(all, PHOTOS));

        List<Intent> whitelisted = IntentUtils.getImportIntents(app, false, photo, false, true,
                Collections.singleton("com.example.files"), Collections.<String>emptyList(), "image/*").second;
        assertEquals(1, whitelisted.size());
        assertEquals("image/*", typeFor(whitelisted, "com.example.files"));
    }

    @Test
    public void servicesAndBroadcastsReachTheirTargets() {
        ComponentName sync = new ComponentName("com.example.sync", "com.example.sync.SyncService");
        packageManager.addServiceIfNotPresent(sync);
        packageManager.addIntentFilterForService(sync, new IntentFilter("com.example.SYNC"));
        // The callbacks are empty because only the set of bound connections is checked.
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        assertTrue(IntentUtils.bindService(app, new Intent("com.example.SYNC"), connection, Context.BIND_AUTO_CREATE));
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(connection));
        // An action that no service declares returns false instead of binding.
        assertFalse(IntentUtils.bindService(app, new Intent("com.example.NONE"), connection, 0));
        // startService returns the component the intent resolved to.
        assertEquals(sync, IntentUtils.startService(app, new Intent("com.example.SYNC")));
        // Cleared so that the next started service is the foreground one.
        shadowOf(app).clearStartedServices();
        IntentUtils.startForegroundService(app, new Intent().setComponent(sync));
        assertEquals(sync, shadowOf(app).getNextStartedService().getComponent());

        IntentUtils.sendBroadcastToSelf(app, new Intent("com.example.SELF"));
        // With an empty package name nothing is recorded, so the two broadcasts are the self one
        // and the widget one.
        IntentUtils.sendBroadcastToPackage(app, new Intent("com.example.NOWHERE"), "");
        IntentUtils.refreshWidgets(app, false);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals(app.getPackageName(), sent.get(0).getPackage());
        // The widgets flag passed as false is carried in the extra.
        assertFalse(sent.get(1).getBooleanExtra(IntentUtils.EXTRA_WIDGETS_ALLOWED, true));

        for (String receiverPackage : new String[] {"com.example.one", "com.example.two"}) {
            ComponentName receiver = new ComponentName(receiverPackage, receiverPackage + ".Receiver");
            packageManager.addReceiverIfNotPresent(receiver);
            packageManager.addIntentFilterForReceiver(receiver, new IntentFilter("com.example.ALL"));
        }
        shadowOf(app).clearBroadcastIntents();
        // Sends one explicit broadcast per matching receiver, so two receivers give two intents.
        IntentUtils.sendExplicitBroadcastToAll(app, new Intent("com.example.ALL"));
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());

        RowsProvider.rows = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
        RowsProvider.rows.addRow(new Object[] {"Quarterly report.pdf"});
        Robolectric.setupContentProvider(RowsProvider.class, "com.example.names");
        // The name comes from the provider's DISPLAY_NAME column.
        assertEquals("Quarterly report.pdf", IntentUtils.getFileNameFromUri(Uri.parse("content://com.example.names/9"), app));
        // With no provider for the authority, the last path segment is returned.
        assertEquals("7", IntentUtils.getFileNameFromUri(Uri.parse("content://com.example.absent/7"), app));
    }
}
