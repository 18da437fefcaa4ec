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
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Pair;

import com.zalrenex.maas360.android.utilities.IntentUtils.ChooserParams;
import com.zalrenex.maas360.android.utilities.IntentUtils.IAppChooserListener;
import com.zalrenex.maas360.android.utilities.IntentUtils.ListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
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

    public static class TimerService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    public static class TimerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /** A device whose photo app answers requests for images only, not for any type. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class ImagesOnlyPhotosPackageManager extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
            List<ResolveInfo> infos = new ArrayList<ResolveInfo>(super.queryIntentActivities(intent, flags));
            for (int i = infos.size() - 1; i >= 0 && "*/*".equals(intent.getType()); i--) {
                if (PHOTOS.equals(infos.get(i).activityInfo.packageName)) {
                    infos.remove(i);
                }
            }
            return infos;
        }
    }

    private static final String PHOTOS = "com.google.android.apps.photos";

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
    private final ShadowPackageManager packageManager = shadowOf(app.getPackageManager());

    private void addActivity(String packageName, String label, IntentFilter filter) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo info = packageManager.addActivityIfNotPresent(component);
        info.exported = true;
        info.nonLocalizedLabel = label;
        packageManager.addOrUpdateActivity(info);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    private static Intent withComponent(List<Intent> intents, String packageName) {
        for (Intent intent : intents) {
            if (packageName.equals(intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    private static List<ScheduledAlarm> awaitAlarms(ShadowAlarmManager alarms, int count) throws Exception {
        for (int i = 0; i < 100 && alarms.getScheduledAlarms().size() != count; i++) {
            Thread.sleep(20);
        }
        assertEquals(count, alarms.getScheduledAlarms().size());
        return alarms.getScheduledAlarms();
    }

    @Test
    public void timersScheduleAndCancelAlarms() throws Exception {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        PendingIntent sync = IntentUtils.cancelAndCreatePendingIntent(app, 5000, 60000, "SYNC", TimerService.class);
        long now = System.currentTimeMillis();
        PendingIntent expiry = IntentUtils.createNonRepeatingBroadcastTimer(app, 10000, "EXPIRE", TimerReceiver.class,
                Collections.singletonMap("id", "7"));

        List<ScheduledAlarm> scheduled = awaitAlarms(alarms, 2);
        ScheduledAlarm repeating = scheduled.get(0).operation == sync ? scheduled.get(0) : scheduled.get(1);
        ScheduledAlarm once = scheduled.get(0).operation == expiry ? scheduled.get(0) : scheduled.get(1);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, repeating.getType());
        assertEquals(60000, repeating.getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, once.getType());
        assertTrue(once.getTriggerAtMs() >= now + 10000);
        Intent saved = shadowOf(expiry).getSavedIntent();
        assertEquals("7", saved.getStringExtra("id"));
        assertEquals(app.getPackageName(), saved.getPackage());

        IntentUtils.cancelIntent(app, expiry);
        assertEquals(sync, awaitAlarms(alarms, 1).get(0).operation);
    }

    @Test
    public void appChooserGroupsAppsAndDeliversTheClickedOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        addActivity("com.example.notes", "Notes", send);
        addActivity("com.zalrenex.maas360.android.pim", "Secure Mail", send);
        RecordingListener listener = new RecordingListener();

        AlertDialog dialog = IntentUtils.showAppChooser(activity,
                Arrays.asList(new Intent(Intent.ACTION_SEND).setType("text/plain")), "Share", listener,
                MaaS360AppUtils.MaaS360AppPackageNames.STANDARD.getPackageName());
        assertEquals(3, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(2);
        assertEquals("Notes", listener.clicked.get(0).name);
        assertEquals("com.example.notes", listener.clicked.get(0).mPackageName);

        AlertDialog empty = IntentUtils.showAppChooser(activity,
                Arrays.asList(new Intent("com.example.NOTHING")), "Open", listener, null);
        assertTrue(empty.isShowing());
        assertEquals(0, empty.getListView().getAdapter().getCount());
    }

    @Test
    public void alwaysChoiceIsRememberedPerMimeTypeUntilCleared() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme("content");
        addActivity("com.example.reader", "Reader", view);
        RecordingListener listener = new RecordingListener();
        ChooserParams params = new ChooserParams.ChooserParamsBuilder().setContext(activity)
                .setIntents(Arrays.asList(new Intent(Intent.ACTION_VIEW, Uri.parse("content://docs/report"))))
                .setTitle("Open with").setListener(listener).setOnceButtonText("Just once")
                .setAlwaysButtonText("Always").setMimeType("application/pdf")
                .setSelectedBackground(android.R.color.darker_gray).build();

        AlertDialog dialog = IntentUtils.showNewAppChooser(params);
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listener.clicked.size());

        assertNull(IntentUtils.showNewAppChooser(params));
        assertEquals("com.example.reader", listener.clicked.get(1).name);

        IntentUtils.clearAppPreferences(activity);
        assertNotNull(IntentUtils.showNewAppChooser(params));
        assertEquals(2, listener.clicked.size());
    }

    @Test
    @Config(shadows = ImagesOnlyPhotosPackageManager.class)
    public void importIntentsOfferCameraFilesAndImagePickers() throws Exception {
        Uri photo = Uri.parse("content://com.example.files/photo.jpg");
        addActivity("com.example.camera", "Camera", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        IntentFilter files = new IntentFilter(Intent.ACTION_GET_CONTENT);
        files.addCategory(Intent.CATEGORY_OPENABLE);
        files.addDataType("*/*");
        addActivity("com.example.files", "Files", files);
        IntentFilter images = new IntentFilter(Intent.ACTION_GET_CONTENT);
        images.addCategory(Intent.CATEGORY_OPENABLE);
        images.addDataType("image/*");
        addActivity(PHOTOS, "Photos", images);

        Pair<Uri, List<Intent>> all = IntentUtils.getImportIntents(app, true, photo, true, false,
                new HashSet<String>(), new ArrayList<String>());
        assertEquals(photo, all.first);
        assertEquals(3, all.second.size());
        assertEquals(photo, withComponent(all.second, "com.example.camera").getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals("*/*", withComponent(all.second, "com.example.files").getType());
        assertEquals("image/*", withComponent(all.second, PHOTOS).getType());

        List<Intent> whitelisted = IntentUtils.getImportIntents(app, true, photo, false, true,
                Collections.singleton("com.example.files"), new ArrayList<String>(), "image/*").second;
        assertEquals(2, whitelisted.size());
        assertNull(withComponent(whitelisted, PHOTOS));
        assertTrue(IntentUtils.isGalleryApp(new ComponentName(PHOTOS, "Main")));
    }

    @Test
    public void servicesAndBroadcastsReachTheirTargets() {
        ComponentName sync = new ComponentName("com.example.sync", "com.example.sync.SyncService");
        packageManager.addServiceIfNotPresent(sync);
        packageManager.addIntentFilterForService(sync, new IntentFilter("com.example.SYNC"));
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
        assertFalse(IntentUtils.bindService(app, new Intent("com.example.NONE"), connection, 0));
        assertEquals(sync, IntentUtils.startService(app, new Intent("com.example.SYNC")));
        IntentUtils.startForegroundService(app, new Intent(app, TimerService.class));
        List<Intent> started = shadowOf(app).getAllStartedServices();
        assertEquals(TimerService.class.getName(), started.get(started.size() - 1).getComponent().getClassName());

        IntentUtils.sendBroadcastToSelf(app, new Intent("com.example.SELF"));
        IntentUtils.sendBroadcastToPackage(app, new Intent("com.example.NOWHERE"), "");
        IntentUtils.refreshWidgets(app, false);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals(app.getPackageName(), sent.get(0).getPackage());
        assertEquals(IntentUtils.ACTION_REFRESH_WIDGETS, sent.get(1).getAction());
        assertFalse(sent.get(1).getBooleanExtra(IntentUtils.EXTRA_WIDGETS_ALLOWED, true));

        for (String receiverPackage : new String[] {"com.example.one", "com.example.two"}) {
            ComponentName receiver = new ComponentName(receiverPackage, receiverPackage + ".Receiver");
            packageManager.addReceiverIfNotPresent(receiver);
            packageManager.addIntentFilterForReceiver(receiver, new IntentFilter("com.example.ALL"));
        }
        shadowOf(app).clearBroadcastIntents();
        IntentUtils.sendExplicitBroadcastToAll(app, new Intent("com.example.ALL"));
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());

        RowsProvider.rows = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
        RowsProvider.rows.addRow(new Object[] {"Quarterly report.pdf"});
        Robolectric.setupContentProvider(RowsProvider.class, "com.example.names");
        assertEquals("Quarterly report.pdf", IntentUtils.getFileNameFromUri(Uri.parse("content://com.example.names/9"), app));
        assertEquals("7", IntentUtils.getFileNameFromUri(Uri.parse("content://com.example.absent/7"), app));
    }
}
