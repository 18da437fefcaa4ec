/*
 * Gathers static Android intent helpers: alarm scheduling through pending intents, app-chooser
 * dialogs, lists of import intents for camera, files and images, explicit service starts and
 * binds, and broadcasts limited to one package. Each alarm helper builds an intent, wraps it
 * through Maas360PendingIntent with request code 0 and FLAG_UPDATE_CURRENT, and passes it to a
 * MaaS360AlarmManager call. Both choosers split the resolved activities into internal rows and
 * other rows, join the two groups with a divider row, and render them through the private
 * AppsListAdapter. showNewAppChooser shares the static sSelectedPosition with that adapter. It
 * also remembers an "always" choice per MIME type in a private preferences file, which
 * clearAppPreferences empties.
 */
package com.zalrenex.maas360.android.utilities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ComponentInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrenex.maas360.util.Maas360Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class IntentUtils {
    private static final String TAG = IntentUtils.class.getSimpleName();
    /**
     * Tags set on reused row views. inflateDividerLayout and inflateItemLayout reuse a convertView
     * only when it carries their own tag, because the adapter reports a single view type and the
     * list may hand back either kind.
     */
    private final static String DIVIDER_TAG = "DIVIDER";
    private final static String CONTENT_TAG = "CONTENT";
    /**
     * Fixed ids given to the icon and label of a content row, so findViewById can find both
     * children again when that row view is recycled.
     */
    private final static int APP_IMAGE_VIEW_ID = 1 << 16 | 5;
    private final static int APP_NAME_VIEW_ID = 1 << 16 | 6;

    /**
     * Action of the widget refresh broadcast; the refreshWidgets methods send it only to this
     * app's own package, with the extras named below.
     */
    public static final String ACTION_REFRESH_WIDGETS = "com.zalrenex.maas360.widgets.ACTION_REFRESH_WIDGETS";
    public static final String EXTRA_WIDGETS_ALLOWED = "WIDGETS_ALLOWED";
    public static final String IS_WIPE_EVENT = "IS_WIPE_EVENT";
    public static final String IS_MAAS_DEACTIVATED = "IS_MAAS_DEACTIVATED";
    /**
     * Name of the private preferences file in which showNewAppChooser maps a MIME type to the
     * package picked with the "always" button.
     */
    private static final String SHARED_PREFERENCES_DEFAULT_APPS = "SHARED_PREFERENCES_DEFAULT_APPS";

    /**
     * Packages that isGalleryApp treats as galleries. getImportIntents offers such a package only
     * when allowGallery is true, unless it is a workplace app or a whitelisted app. The set is
     * filled by an instance initializer and stays mutable.
     */
    public final static Set<String> GALLERY_APPS = new HashSet<String>() {
        private static final long serialVersionUID = 1L;

        {
            add("com.android.gallery");
            add("com.android.gallery3d");
            add("com.google.android.gallery3d"); // Nexus
            add("com.google.android.apps.photos"); // Nexus
            add("com.google.android.apps.plus");
            add("com.amazon.photos");// Amazon Fire
            add("com.motorola.MotGallery2"); // Moto
            add("com.motorola.gallery"); // Moto
            add("com.htc.album"); // HTC
            add("com.sec.android.gallery3d"); // Samsung
            add("com.cooliris.media"); // Cooliris
            add("com.lenovo.scgqc"); // LENOVO QC
            add("com.miui.gallery"); // Xiaomi
            add("com.asus.gallery"); // Asus
            add("com.cyngn.gallerynext");
        }
    };

    /**
     * Row picked in the showNewAppChooser dialog, or -1 when no row is picked. The item-click
     * listener writes it, the button handlers read it, and AppsListAdapter.getView uses it to
     * highlight a row. Being static, one value serves every chooser at once.
     */
    private static int sSelectedPosition = -1;

    /**
     * Create an Intent for PendingIntent.
     */
    private static Intent createIntentForPendingIntent(Context context, String action,
            Class classReceiver) {
        // The explicit class and the action are what the system matches when it looks up an
        // existing pending intent, so repeat calls with the same pair address the same one.
        Intent intent = new Intent(context, classReceiver);
        intent.setAction(action);
        return intent;
    }

    /**
     * Cancel the provided receiver if already scheduled and can be retrieved at the moment and
     * create a pending intent for the provided action.
     */
    public static PendingIntent cancelAndCreatePendingIntent(Context ctx, long firstElapseTime,
            long timeInterval, String action,
            Class handler) {

        // Request code 0 with FLAG_UPDATE_CURRENT means a matching existing service pending intent
        // is reused, with its extras replaced, rather than a second one being created.
        Intent intent = createIntentForPendingIntent(ctx, action, handler);
        PendingIntent pIntent = Maas360PendingIntent.getService(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // A null pending intent is returned without scheduling anything. firstElapseTime goes to
        // the alarm call unchanged, whereas the not-repeating helpers below add
        // SystemClock.elapsedRealtime() to it themselves.
        if (pIntent != null) {
            MaaS360AlarmManager.cancelAndSetRepeatingAsync(TAG, ctx, AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    firstElapseTime, timeInterval, pIntent);
        }
        return pIntent;
    }

    /**
     * Cancel the provided receiver if already scheduled and can be retrieved at the moment and
     * create a pending broadcast intent for the provided action.
     */
    public static PendingIntent cancelAndCreatePendingBroadcastIntent(Context ctx,
            long firstElapseTime, long timeInterval,
            String action, Class<? extends BroadcastReceiver> target) {
        // Same steps as cancelAndCreatePendingIntent, except that the pending intent sends a
        // broadcast to the receiver class instead of starting a service.
        Intent intent = createIntentForPendingIntent(ctx, action, target);
        PendingIntent pIntent = Maas360PendingIntent.getBroadcast(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (pIntent != null) {
            MaaS360AlarmManager.cancelAndSetRepeatingAsync(TAG, ctx, AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    firstElapseTime, timeInterval, pIntent);
        }
        return pIntent;
    }

    /**
     * Create a pending intent from the provided params and if a Pending intent already exists,
     * replace it.
     *
     */
    public static PendingIntent createRTCBroadcastPendingIntent(Context ctx,
            long firstElapseTime, long timeInterval,
            String action, Class<? extends BroadcastReceiver> handler) {
        // The intent is built inline rather than through createIntentForPendingIntent, but it
        // holds the same thing: an action plus an explicit class.
        Intent intent = new Intent(ctx, handler);
        intent.setAction(action);
        PendingIntent pIntent = Maas360PendingIntent.getBroadcast(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (pIntent != null) {
            // Uses RTC_WAKEUP, so firstElapseTime is handed on unchanged as a wall-clock value in
            // the System.currentTimeMillis() base, not as an elapsed offset.
            MaaS360AlarmManager.cancelAndSetRepeatingAsync(TAG, ctx, AlarmManager.RTC_WAKEUP,
                    firstElapseTime, timeInterval, pIntent);
        }
        return pIntent;
    }

    /**
     * Cancel the provided receiver if already scheduled and can be retrieved at the moment and
     * create a non repeating pending intent for the provided action.
     */
    public static PendingIntent createNotRepeatingElapsedRTPendingIntent(Context ctx,
            long firstElapseTime, String action, Class handler) {

        Intent intent = new Intent(ctx, handler);
        intent.setAction(action);
        PendingIntent pIntent = Maas360PendingIntent.getService(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Turns the offset into an absolute elapsed-realtime trigger. For example, firstElapseTime
        // 30000 read at elapsedRealtime 500000 is scheduled for 530000.
        MaaS360AlarmManager.cancelAndSetExactAsync(TAG, ctx, AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime()
                        + firstElapseTime,
                pIntent);

        return pIntent;
    }

    /**
     * Cancel the provided receiver if already scheduled and can be retrieved at the moment and
     * create a non repeating pending broadcast intent for the provided action.
     */
    public static PendingIntent createNotRepeatingElapsedRTPendingBroadcastIntent(Context ctx,
            long firstElapseTime, String action, Class<? extends BroadcastReceiver> target) {

        Intent intent = new Intent(ctx, target);
        intent.setAction(action);
        PendingIntent pIntent = Maas360PendingIntent.getBroadcast(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Broadcast form of the method above, with the same arithmetic: an offset of 60000 read at
        // elapsedRealtime 1000 gives a trigger of 61000.
        MaaS360AlarmManager.cancelAndSetExactAsync(TAG, ctx, AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime()
                        + firstElapseTime,
                pIntent);

        return pIntent;
    }

    /**
     * The caller supplies both the intent and the alarm type, and firstElapseTime is passed
     * through unchanged, so the caller chooses the time base that matches alarmType. This helper
     * calls cancelAndSetExact, not the Async variant used above.
     */
    public static PendingIntent cancelAndCreateExactBroadcastPendingIntent(Context ctx,
            long firstElapseTime, Intent intent, int alarmType) {

        PendingIntent pIntent = Maas360PendingIntent.getBroadcast(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        MaaS360AlarmManager.cancelAndSetExact(TAG, ctx, alarmType, firstElapseTime, pIntent);
        return pIntent;
    }

    /**
     * Activity form of the same pattern: the caller's intent is wrapped with getActivity and
     * handed to cancelAndSet instead of cancelAndSetExact.
     */
    public static PendingIntent cancelAndCreateActivityPendingIntent(Context ctx,
            long firstElapseTime, Intent intent, int alarmType) {

        PendingIntent pIntent = Maas360PendingIntent.getActivity(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        MaaS360AlarmManager.cancelAndSet(TAG, ctx, alarmType, firstElapseTime, pIntent);
        return pIntent;
    }

    /**
     * Service form of the same pattern, also handed to cancelAndSet with the caller's alarm type
     * and time.
     */
    public static PendingIntent cancelAndCreateServicePendingIntent(Context ctx,
            long firstElapseTime, Intent intent, int alarmType) {

        PendingIntent pIntent = Maas360PendingIntent.getService(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        MaaS360AlarmManager.cancelAndSet(TAG, ctx, alarmType, firstElapseTime, pIntent);
        return pIntent;
    }

    /**
     * Create a pending intent with "firstElapseTime" from current system time and if a Pending
     * intent already exists, replace it.
     *
     * @param firstElapseTime
     *            elapse time from current system time.
     */
    public static PendingIntent createNonRepeatingTimer(Context ctx, long firstElapseTime,
            String action, Class handler, Map<String, String> extras) {

        // Converts the relative delay into wall-clock time. At currentTimeMillis 1,700,000 with a
        // delay of 60,000, the service pending intent is set for 1,760,000 with RTC_WAKEUP.
        return createNonRepeatingTimerAbsolute(ctx, System.currentTimeMillis() + firstElapseTime,
                action, handler, extras);
    }

    /**
     * Create a pending broadcast intent with "firstElapseTime" from current system time and if a Pending
     * intent already exists, replace it.
     *
     * @param firstElapseTime
     *            elapse time from current system time.
     */
    public static PendingIntent createNonRepeatingBroadcastTimer(Context ctx, long firstElapseTime,
            String action, Class<? extends BroadcastReceiver> target, Map<String, String> extras) {

        // Each extra is put on the intent as a String before wrapping. A later call with the same
        // action and receiver therefore gets the same pending intent, now carrying the new extras.
        Intent intent = new Intent(ctx, target);
        intent.setAction(action);

        // A null map adds no extras; an empty map has the same effect.
        if (extras != null) {
            for (Entry<String, String> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        PendingIntent pIntent = Maas360PendingIntent.getBroadcast(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (pIntent != null) {
            MaaS360AlarmManager.cancelAndSetExactAsync(TAG, ctx, AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + firstElapseTime, pIntent);
        }
        return pIntent;
    }

    /**
     * Create a pending intent with "absoluteTime" as System.currentTimeMillis() time and if a
     * Pending intent already exists, replace it.
     */
    public static PendingIntent createNonRepeatingTimerAbsolute(Context ctx, long absoluteTime,
            String action, Class handler, Map<String, String> extras) {

        // Builds the explicit intent and delegates to the Intent overload, which adds the extras
        // and schedules a service start at absoluteTime.
        Intent intent = new Intent(ctx, handler);
        intent.setAction(action);

        return createNonRepeatingTimerAbsolute(ctx, absoluteTime, intent, extras);
    }

    /**
     * Create a pending intent with "absoluteTime" as System.currentTimeMillis() time and if a
     * Pending intent already exists, replace it.
     */
    public static PendingIntent createNonRepeatingTimerAbsolute(Context ctx, long absoluteTime,
            Intent intent, Map<String, String> extras) {

        // The extras are written onto the caller's own Intent object, so the caller's intent
        // carries them after this call returns.
        if (extras != null) {
            for (Entry<String, String> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        // Service pending intent scheduled at absoluteTime with RTC_WAKEUP; a null pending intent
        // is returned without scheduling.
        PendingIntent pIntent = Maas360PendingIntent.getService(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (pIntent != null) {
            MaaS360AlarmManager.cancelAndSetExactAsync(TAG, ctx, AlarmManager.RTC_WAKEUP,
                    absoluteTime, pIntent);
        }
        return pIntent;
    }

    /**
     * Create a pending broadcast intent with "absoluteTime" as System.currentTimeMillis() time
     * and if a Pending intent already exists, replace it.
     */
    public static PendingIntent createNonRepeatingBroadcastTimerAbsolute(Context ctx,
            long absoluteTime, Intent intent,
            Map<String, String> extras) {

        // Broadcast counterpart of the Intent overload above: the extras are added to the caller's
        // intent, then it is wrapped with getBroadcast.
        if (extras != null) {
            for (Entry<String, String> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        PendingIntent pIntent = Maas360PendingIntent.getBroadcast(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (pIntent != null) {
            MaaS360AlarmManager.cancelAndSetExactAsync(TAG, ctx, AlarmManager.RTC_WAKEUP,
                    absoluteTime, pIntent);
        }

        return pIntent;
    }

    /**
     * Create a pending broadcast intent with "absoluteTime" as System.currentTimeMillis() time
     * and if a Pending intent already exists, replace it.
     */
    public static PendingIntent createNonRepeatingBroadcastTimerAbsolute(Context ctx,
            long absoluteTime, String action,
            Class<? extends BroadcastReceiver> target, Map<String, String> extras) {

        // Builds the explicit broadcast intent here instead of delegating, then follows the same
        // steps: add the extras, wrap the intent, and schedule it at absoluteTime when the result
        // is non-null.
        Intent intent = new Intent(ctx, target);
        intent.setAction(action);

        if (extras != null) {
            for (Entry<String, String> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        PendingIntent pIntent = Maas360PendingIntent.getBroadcast(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (pIntent != null) {
            MaaS360AlarmManager.cancelAndSetExactAsync(TAG, ctx, AlarmManager.RTC_WAKEUP,
                    absoluteTime, pIntent);
        }

        return pIntent;
    }

    public static void cancelIntent(Context ctx, PendingIntent intent) {
        // Hands the given pending intent to MaaS360AlarmManager.cancelAsync; this is the
        // counterpart of the pending intents returned by the create methods above.
        MaaS360AlarmManager.cancelAsync(TAG, ctx, intent);
    }

    /**
     * Shows a chooser where a single tap picks an app: the click handler gives that row's ListItem
     * to the listener and closes the dialog. The dialog is already showing when it is returned.
     */
    public static AlertDialog showAppChooser(Activity context, List<Intent> intents, String title,
            final IAppChooserListener listener, String maas360PackageName) {

        PackageManager pm = context.getPackageManager();
        AlertDialog chooserDialog = null;

        final List<ListItem> items = new ArrayList<ListItem>();

        List<ListItem> maasAppItems = new ArrayList<ListItem>();
        List<ListItem> otherAppItems = new ArrayList<ListItem>();
        List<ResolveInfo> resInfos;

        // Each LabeledIntent becomes one internal row, labeled by the LabeledIntent itself, with
        // no package query. Any other intent expands into one row per activity that resolves it.
        for (Intent intent : intents) {

            if (intent instanceof LabeledIntent) {
                LabeledIntent labeledIntent = (LabeledIntent) intent;
                maasAppItems.add(new ListItem(labeledIntent.loadLabel(pm).toString(), intent));
            } else {
                resInfos = pm.queryIntentActivities(intent, 0);
                for (ResolveInfo resInfo : resInfos) {
                    // Only this app's own activities and exported activities are listed, because
                    // another app's non-exported activity can't be started from here.
                    if (context.getPackageName().equals(resInfo.activityInfo.packageName)
                            || resInfo.activityInfo.exported) {
                        String resourceDisplayLabel = resInfo.loadLabel(pm).toString();
                        // When the activity has no label, the row falls back to the application
                        // label. If that lookup also throws, the row gets an empty name.
                        if (TextUtils.isEmpty(resourceDisplayLabel)) {
                            try {
                                resourceDisplayLabel = pm.getApplicationLabel(
                                        pm.getApplicationInfo(resInfo.activityInfo.packageName, 0))
                                        .toString();
                            } catch (Exception e) {
                                Maas360Logger.i(TAG, e, "Not able to fetch display name");
                                resourceDisplayLabel = "";
                            }
                        }
                        // MaaS360AppUtils.isInternalMaaS360App sorts the row by the activity's
                        // package and maas360PackageName. Internal rows are placed first in the
                        // list.
                        if (MaaS360AppUtils.isInternalMaaS360App(
                                resInfo.activityInfo.packageName,
                                maas360PackageName)) {
                            // Rows built for a resolved activity keep the original, unresolved
                            // intent and name the activity's package.
                            maasAppItems.add(new ListItem(resourceDisplayLabel, intent,
                                    resInfo.activityInfo.packageName));
                        } else {
                            otherAppItems.add(new ListItem(resourceDisplayLabel,
                                    intent, resInfo.activityInfo.packageName));
                        }
                    }
                }
            }
        }

        // The final order is internal rows, then one divider row only when both groups are
        // non-empty, then the other rows. For example, 2 internal and 3 other rows give 6 entries
        // with the divider at index 2, and the adapter disables that divider.
        items.addAll(maasAppItems);
        if (!maasAppItems.isEmpty() && !otherAppItems.isEmpty()) {
            items.add(new ListItem());
        }
        items.addAll(otherAppItems);

        Builder builder = new Builder(context);
        builder.setTitle(title);
        final AppsListAdapter adapter = new AppsListAdapter(items, context);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the combined list, so it matches the adapter positions one to one;
                // divider rows are never tapped because the adapter disables them.
                ListItem item = items.get(which);
                listener.onItemClicked(item);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

        });
        chooserDialog = builder.create();
        // Dismissing runs for a row tap too, because the click handler dismisses the dialog, so
        // onChooserDismissed follows onItemClicked as well as any cancel.
        chooserDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onChooserDismissed();
                }
            }

        });

        chooserDialog.setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                if (listener != null) {
                    listener.onChooserShown();
                }
            }

        });
        chooserDialog.show();
        return chooserDialog;

    }

    /**
     * Method to show app chooser dialog with "once" and "always" buttons. An "always" choice is
     * remembered per MIME type.
     */
    public static AlertDialog showNewAppChooser(final ChooserParams chooserParams) {

        PackageManager pm = chooserParams.context.getPackageManager();

        final List<ListItem> items = new ArrayList<ListItem>();

        List<ListItem> maasAppItems = new ArrayList<ListItem>();
        List<ListItem> otherAppItems = new ArrayList<ListItem>();
        List<ResolveInfo> resInfos;

        // Private preferences that hold the MIME type → package entries written by the "always"
        // button below.
        SharedPreferences pref = chooserParams.context.getSharedPreferences(
                SHARED_PREFERENCES_DEFAULT_APPS, Context.MODE_PRIVATE);

        String defaultAppPackage = null;
        // defaultAppPackage stays null unless a package was saved for this MIME type.
        if (null != pref) {
            // Defaults are keyed by the MIME type from the parameters, as the "always" button
            // stores them.
            defaultAppPackage = pref.getString(chooserParams.mimeType, null);
        }

        for (Intent intent : chooserParams.intents) {

            // Unlike showAppChooser, a LabeledIntent is resolved as well, by querying a plain copy
            // made with new Intent(intent), so each LabeledIntent row records the package of a
            // handling activity.
            if (intent instanceof LabeledIntent) {
                resInfos = pm.queryIntentActivities(new Intent(intent), 0);
            } else {
                resInfos = pm.queryIntentActivities(intent, 0);
            }

            for (ResolveInfo resInfo : resInfos) {
                if (chooserParams.context.getPackageName().equals(resInfo.activityInfo.packageName)
                        || resInfo.activityInfo.exported) {
                    // A remembered package that still resolves skips the dialog entirely. The
                    // listener gets a row whose name is that package and whose package field is
                    // null, and null is returned with no show or dismiss callbacks. The first
                    // matching intent in list order wins.
                    if (null != defaultAppPackage
                            && defaultAppPackage.equals(resInfo.activityInfo.packageName)) {
                        chooserParams.listener.onItemClicked(new ListItem(defaultAppPackage,
                                intent));
                        return null;
                    }
                    // LabeledIntent rows always join the internal group, labeled by the
                    // LabeledIntent, one row per resolving activity.
                    if (intent instanceof LabeledIntent) {
                        LabeledIntent labeledIntent = (LabeledIntent) intent;
                        maasAppItems.add(new ListItem(labeledIntent.loadLabel(pm).toString(),
                                intent, resInfo.activityInfo.packageName));
                    } else {
                        String resourceDisplayLabel = resInfo.loadLabel(pm).toString();
                        if (TextUtils.isEmpty(resourceDisplayLabel)) {
                            try {
                                resourceDisplayLabel = pm.getApplicationLabel(
                                        pm.getApplicationInfo(resInfo.activityInfo.packageName, 0))
                                        .toString();
                            } catch (Exception e) {
                                Maas360Logger.i(TAG, e, "Not able to fetch display name");
                                resourceDisplayLabel = "";
                            }
                        }
                        // The same internal/other split as in showAppChooser, by the activity's
                        // package and chooserParams.maas360PackageName.
                        if (MaaS360AppUtils.isInternalMaaS360App(
                                resInfo.activityInfo.packageName,
                                chooserParams.maas360PackageName)) {
                            maasAppItems.add(new ListItem(resourceDisplayLabel,
                                    intent, resInfo.activityInfo.packageName));
                        } else {
                            otherAppItems.add(new ListItem(resourceDisplayLabel,
                                    intent, resInfo.activityInfo.packageName));
                        }
                    }

                }
            }
        }

        // This line is reached with a non-null default only when that package resolved for none of
        // the intents, because a match returns above. The stale entry is dropped, so the next call
        // shows the dialog; for example, an "application/pdf" entry naming a viewer that no longer
        // resolves is removed here.
        if (null != defaultAppPackage) {
            pref.edit().remove(chooserParams.mimeType)
                    .apply();
        }
        items.addAll(maasAppItems);
        if (!maasAppItems.isEmpty() && !otherAppItems.isEmpty()) {
            items.add(new ListItem());
        }
        items.addAll(otherAppItems);

        Builder builder = new Builder(chooserParams.context);
        builder.setTitle(chooserParams.title);
        // The negative button carries the "once" text: it delivers the selected row and saves
        // nothing.
        builder.setNegativeButton(chooserParams.onceButtonText,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons are disabled after show and are enabled only by a row tap,
                        // which stores its position in sSelectedPosition before either button can
                        // run.
                        ListItem selectedItem = items.get(sSelectedPosition);
                        if (null != selectedItem) {
                            chooserParams.listener.onItemClicked(selectedItem);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }

                });
        // The positive button carries the "always" text: it saves the choice when it can, then
        // delivers the row exactly as "once" does.
        builder.setPositiveButton(chooserParams.alwaysButtonText,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ListItem selectedItem = items.get(sSelectedPosition);

                        // Nothing is remembered unless the chooser has a MIME type and the item
                        // carries a package name. An "always" click on such an item still delivers
                        // the item, but it acts like "once".
                        if (null != chooserParams.mimeType
                                && null != selectedItem.mPackageName) {
                            // Written with apply, so the save happens asynchronously. The next
                            // showNewAppChooser for this MIME type skips the dialog while the
                            // package still resolves.
                            pref.edit()
                                    .putString(chooserParams.mimeType,
                                            selectedItem.mPackageName)
                                    .apply();
                        }

                        chooserParams.listener.onItemClicked(selectedItem);

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                });

        // The three-argument adapter loads selectedBackground as the drawable drawn behind the
        // selected row.
        final AppsListAdapter adapter = new AppsListAdapter(items, chooserParams.context,
                chooserParams.selectedBackground);
        // No click listener is passed to setAdapter. Taps are handled by the ListView's
        // OnItemClickListener set below, so a tap only selects a row and never closes the dialog.
        builder.setAdapter(adapter, null);
        final AlertDialog chooserDialog = builder.create();
        chooserDialog.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        chooserDialog.getListView().setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tap in the shared static, then redraws the list so getView moves the
                // highlight to this row. Divider rows are disabled in the adapter, so taps on them
                // don't reach this listener.
                sSelectedPosition = position;
                adapter.notifyDataSetChanged();

                // The first tap enables both buttons; later taps only move the selection.
                if (!chooserDialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled()) {
                    chooserDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }

                // enable negative button once an item is selected
                if (!chooserDialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled()) {
                    chooserDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
                }
            }
        });
        chooserDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // sSelectedPosition is set back to -1 here, inside the listener check, so the next
                // chooser starts with no row highlighted.
                if (chooserParams.listener != null) {
                    chooserParams.listener.onChooserDismissed();
                    sSelectedPosition = -1;
                }
            }

        });

        chooserDialog.setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                if (chooserParams.listener != null) {
                    chooserParams.listener.onChooserShown();
                }
            }

        });
        // The buttons exist only once the dialog is shown, so they are disabled after show().
        // Until a row is tapped, neither button can act.
        chooserDialog.show();
        chooserDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        chooserDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
        return chooserDialog;

    }

    /**
     * Callbacks used by both choosers. onItemClicked receives the chosen row. onChooserShown and
     * onChooserDismissed follow the dialog and are not called when showNewAppChooser answers from
     * a remembered default.
     */
    public interface IAppChooserListener {
        public void onItemClicked(ListItem item);

        public void onChooserDismissed();

        public void onChooserShown();
    }

    /**
     * One chooser row. The no-argument form is a divider, with null name, intent and package. The
     * other forms are app rows holding a label, the intent to launch and, optionally, the resolved
     * activity's package, which the "always" button stores and inflateItemLayout uses to pick the
     * icon.
     */
    public static class ListItem {
        public final String name;
        public final Intent intent;
        public final boolean isDivider;
        public final String mPackageName;

        public ListItem() {
            this.name = null;
            this.intent = null;
            this.isDivider = true;
            this.mPackageName = null;
        }

        public ListItem(String text, Intent intent) {
            this.name = text;
            this.intent = intent;
            this.isDivider = false;
            this.mPackageName = null;
        }

        public ListItem(String text, Intent intent, String packageName) {
            this.name = text;
            this.intent = intent;
            this.mPackageName = packageName;
            this.isDivider = false;
        }

        @Override
        public String toString() {
            // Returns the label, which is null for a divider row.
            return name;
        }
    }

    /**
     * Builds every row view in code, with no layout resources, and reads the static
     * sSelectedPosition to decide which row to highlight.
     */
    private static class AppsListAdapter extends BaseAdapter {

        private final List<ListItem> mItems;
        private final Activity mContext;
        private Drawable mSelectableBackground;

        public AppsListAdapter(List<ListItem> items, Activity context, int backgroundDrawable) {
            this.mItems = items;
            this.mContext = context;
            // Loads the highlight drawable once from the resource id given by
            // ChooserParams.selectedBackground.
            this.mSelectableBackground = mContext.getResources().getDrawable(backgroundDrawable);
        }

        /**
         * Without a background id, mSelectableBackground stays null, so the row at
         * sSelectedPosition gets a null background just like the other rows.
         */
        public AppsListAdapter(List<ListItem> items, Activity context) {
            this.mItems = items;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used: every row reports 0, and hasStableIds returns false.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Divider rows and app rows share view type 0, so convertView may be either kind; each
            // inflate helper checks the view's tag before reusing it.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItem item = mItems.get(position);
            View view = null;

            if (item.isDivider) {
                view = inflateDividerLayout(convertView);
            } else {
                view = inflateItemLayout(convertView, item);
                // Content rows set their background on every bind, so a recycled view that was
                // highlighted loses the highlight when it shows a different row.
                if (position == sSelectedPosition) {
                    view.setBackgroundDrawable(mSelectableBackground);
                } else {
                    view.setBackgroundDrawable(null);
                }
            }
            return view;

        }

        private View inflateItemLayout(View convertView, ListItem item) {

            PackageManager pm = mContext.getPackageManager();
            LinearLayout appLayout = null;
            TextView appName = null;

            ImageView appImage = null;
            // Reuses a recycled content row by looking up its children by their fixed ids; any
            // other view, including a recycled divider, causes a new row to be built.
            if (convertView != null && CONTENT_TAG.equals(convertView.getTag())) {
                appLayout = (LinearLayout) convertView;
                appImage = (ImageView) appLayout.findViewById(APP_IMAGE_VIEW_ID);
                appName = (TextView) appLayout.findViewById(APP_NAME_VIEW_ID);
            } else {
                appLayout = new LinearLayout(mContext);
                appLayout.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
                // 10dp converted to pixels. At density 2.0 this gives 20 px margins, and the
                // label's top margin is twice that, 40 px.
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                        displayMetrics);
                // The left margin is based on the horizontal physical dpi rather than on density:
                // 24 × xdpi / 160, so xdpi 320 gives 48 px.
                int leftMargin = Math.round(24 * (displayMetrics.xdpi / 160));
                // The icon is a 40dp square, which is 80 px at density 2.0; FIT_CENTER scales each
                // app icon into that square.
                int imageViewSide = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, displayMetrics);
                appImage = new ImageView(mContext);
                appImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(imageViewSide,
                        imageViewSide);
                imageViewLayoutParams.bottomMargin = margin;
                imageViewLayoutParams.topMargin = margin;
                imageViewLayoutParams.rightMargin = margin;
                imageViewLayoutParams.topMargin = margin;
                imageViewLayoutParams.leftMargin = leftMargin;
                appImage.setLayoutParams(imageViewLayoutParams);
                appImage.setId(APP_IMAGE_VIEW_ID);
                appLayout.addView(appImage);

                appName = new TextView(mContext);
                // setTextSize with no unit argument is in scaled pixels, so the label follows the
                // user's font size.
                appName.setTextSize(18);
                appName.setGravity(Gravity.CENTER_VERTICAL);
                LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                textViewLayoutParams.bottomMargin = margin;
                textViewLayoutParams.topMargin = 2 * margin;
                textViewLayoutParams.rightMargin = margin;
                appName.setLayoutParams(textViewLayoutParams);
                appName.setId(APP_NAME_VIEW_ID);
                appLayout.addView(appName);
                // The tag marks this view as a content row so inflateItemLayout can reuse it
                // later.
                appLayout.setTag(CONTENT_TAG);
            }

            appName.setText(item.name);

            // A LabeledIntent supplies its own icon; any other intent takes its icon from the
            // activities that resolve it.
            if (item.intent instanceof LabeledIntent) {
                appImage.setImageDrawable(((LabeledIntent) item.intent).loadIcon(pm));
            } else {
                // The icon is that of the row's own package; a row without one takes the last
                // resolving activity's. If nothing resolves, a reused view keeps its earlier icon.
                List<ResolveInfo> resInfos = pm.queryIntentActivities(item.intent, 0);
                for (ResolveInfo resInfo : resInfos) {
                    if (null == item.mPackageName
                            || item.mPackageName.equals(resInfo.activityInfo.packageName)) {
                        appImage.setImageDrawable(resInfo.loadIcon(pm));
                    }
                }
            }
            return appLayout;
        }

        /**
         * Builds or reuses a 5dp dark gray strip, which is 10 px tall at density 2.0, used as the
         * separator between the two groups of rows.
         */
        private View inflateDividerLayout(View convertView) {
            LinearLayout headerLayout;
            if (convertView != null && DIVIDER_TAG.equals(convertView.getTag())) {
                headerLayout = (LinearLayout) convertView;
            } else {
                headerLayout = new LinearLayout(mContext);
                headerLayout.setBackgroundColor(mContext.getResources().getColor(android.R.color.darker_gray));
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics());
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
                headerLayout.setLayoutParams(params);
                headerLayout.setTag(DIVIDER_TAG);

            }
            return headerLayout;
        }

        @Override
        public int getViewTypeCount() {
            // A single view type for both kinds of row is why the DIVIDER_TAG and CONTENT_TAG
            // checks are needed before a view is reused.
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            // Reports non-empty even when there are no items.
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Together with isEnabled below, this stops divider rows from being clicked or
            // selected.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            ListItem item = mItems.get(position);
            return !item.isDivider;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static Pair<Uri, List<Intent>> getImportIntents(Context context,
            boolean allowCamera, Uri cameraImageUri,
            boolean allowGallery, boolean allowOnlyWhitelistedApps,
            Set<String> allowedApps, List<String> workplaceApps) {
        return getImportIntents(context, allowCamera, cameraImageUri, allowGallery,
                allowOnlyWhitelistedApps, allowedApps, workplaceApps, null);
    }

    /**
     * Returns cameraImageUri unchanged, paired with an ordered list of explicit intents with one
     * component each: camera apps first, then GET_CONTENT handlers for mimeType, then image
     * handlers. alreadyAddedComponents keeps each component to the intent of the first pass that
     * added it. workplaceApps must be non-null, and allowedApps must be non-null when
     * allowOnlyWhitelistedApps is true.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static Pair<Uri, List<Intent>> getImportIntents(Context context,
            boolean allowCamera, Uri cameraImageUri,
            boolean allowGallery, boolean allowOnlyWhitelistedApps,
            Set<String> allowedApps, List<String> workplaceApps, String mimeType) {
        List<Intent> intentList = new ArrayList<Intent>();
        Set<ComponentName> alreadyAddedComponents = new HashSet<ComponentName>();
        List<ResolveInfo> resolveInfos;
        // A null or empty type means any type, and that also allows the camera and image passes.
        if (TextUtils.isEmpty(mimeType))
            mimeType = "*/*";

        if (allowCamera && ("*/*".equals(mimeType) || "image/*".equals(mimeType))
                && cameraImageUri != null) {
            // Add Camera Intent
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            takePhotoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            // Below Lollipop, the output uri is also placed in ClipData with read and write grant
            // flags, so the camera app is granted access to write the photo there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                takePhotoIntent.setClipData(ClipData.newRawUri("", cameraImageUri));
                takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            if (takePhotoIntent != null) {
                resolveInfos = context.getPackageManager().queryIntentActivities(takePhotoIntent, 0);
                for (ResolveInfo resInfo : resolveInfos) {

                    // Camera activities are not filtered by allowOnlyWhitelistedApps, allowedApps
                    // or the gallery rules. Each exported or own activity gets its own explicit
                    // copy of the capture intent.
                    if (context.getPackageName().equals(resInfo.activityInfo.packageName)
                            || resInfo.activityInfo.exported) {
                        ComponentName component = new ComponentName(resInfo.activityInfo.packageName,
                                resInfo.activityInfo.name);
                        if (workplaceApps.contains(resInfo.activityInfo.packageName)) {
                            Intent intent = new Intent(takePhotoIntent);
                            intent.setComponent(component);
                            intentList.add(intent);
                            alreadyAddedComponents.add(component);
                        } else if (!alreadyAddedComponents.contains(component)) {
                            Intent intent = new Intent(takePhotoIntent);
                            intent.setComponent(component);
                            intentList.add(intent);
                            alreadyAddedComponents.add(component);
                        }
                    }
                }
            }
        }
        // Add File from system Intent
        Intent externalFileUsingSystemIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // The generic picker intent asks for openable content of mimeType with multiple selection
        // allowed; each accepted component receives its own explicit copy.
        externalFileUsingSystemIntent.setType(mimeType);
        // EXTRA_ALLOW_MULTIPLE exists from Jelly Bean MR2 on, so it is added only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            externalFileUsingSystemIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        externalFileUsingSystemIntent.addCategory(Intent.CATEGORY_OPENABLE);
        externalFileUsingSystemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        resolveInfos = context.getPackageManager()
                .queryIntentActivities(externalFileUsingSystemIntent, 0);
        for (ResolveInfo resInfo : resolveInfos) {
            if (context.getPackageName().equals(resInfo.activityInfo.packageName)
                    || resInfo.activityInfo.exported) {

                ComponentName component = new ComponentName(resInfo.activityInfo.packageName,
                        resInfo.activityInfo.name);
                // A component already added by the camera pass keeps its camera intent and is not
                // listed a second time.
                if (alreadyAddedComponents.contains(component)) {
                    continue;
                }
                // Rules in order: workplace apps are always added; in whitelist mode, packages in
                // allowedApps are added; gallery apps are added only when allowGallery is true;
                // other apps are added only outside whitelist mode. With whitelist mode on and
                // allowGallery off, only workplace and listed apps appear; with both off, every
                // non-gallery app appears.
                if (workplaceApps.contains(resInfo.activityInfo.packageName)) {
                    Intent intent = new Intent(externalFileUsingSystemIntent);
                    intent.setComponent(component);
                    intentList.add(intent);
                    alreadyAddedComponents.add(component);
                } else if (allowOnlyWhitelistedApps
                        && allowedApps.contains(resInfo.activityInfo.packageName)) {
                    Intent intent = new Intent(externalFileUsingSystemIntent);
                    intent.setComponent(component);
                    intentList.add(intent);
                    alreadyAddedComponents.add(component);
                } else {
                    boolean isGalleryApp = isGalleryApp(component);
                    if (allowGallery && isGalleryApp) {
                        Intent intent = new Intent(externalFileUsingSystemIntent);
                        intent.setComponent(component);
                        intentList.add(intent);
                        alreadyAddedComponents.add(component);
                    } else if (!isGalleryApp && !allowOnlyWhitelistedApps) {
                        Intent intent = new Intent(externalFileUsingSystemIntent);
                        intent.setComponent(component);
                        intentList.add(intent);
                        alreadyAddedComponents.add(component);
                    }
                }
            }
        }
        // Add images from system Intent
        if ("*/*".equals(mimeType) || "image/*".equals(mimeType)) {
            Intent imageFromSystemIntent = new Intent(Intent.ACTION_GET_CONTENT);
            imageFromSystemIntent.setType("image/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                imageFromSystemIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            imageFromSystemIntent.addCategory(Intent.CATEGORY_OPENABLE);
            imageFromSystemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            resolveInfos = context.getPackageManager()
                    .queryIntentActivities(imageFromSystemIntent, 0);
            for (ResolveInfo resInfo : resolveInfos) {
                if (context.getPackageName().equals(resInfo.activityInfo.packageName)
                        || resInfo.activityInfo.exported) {
                    ComponentName component = new ComponentName(resInfo.activityInfo.packageName,
                            resInfo.activityInfo.name);
                    if (alreadyAddedComponents.contains(component)) {
                        continue;
                    }
                    if (workplaceApps.contains(resInfo.activityInfo.packageName)) {
                        Intent intent = new Intent(imageFromSystemIntent);
                        intent.setComponent(component);
                        intentList.add(intent);
                        alreadyAddedComponents.add(component);
                    } else if (allowOnlyWhitelistedApps
                            && allowedApps.contains(resInfo.activityInfo.packageName)) {
                        Intent intent = new Intent(imageFromSystemIntent);
                        intent.setComponent(component);
                        intentList.add(intent);
                        alreadyAddedComponents.add(component);
                    } else {
                        boolean isGalleryApp = isGalleryApp(component);
                        if (allowGallery && isGalleryApp) {
                            Intent intent = new Intent(imageFromSystemIntent);
                            intent.setComponent(component);
                            intentList.add(intent);
                            alreadyAddedComponents.add(component);
                        } else if (!isGalleryApp && !allowOnlyWhitelistedApps) {
                            Intent intent = new Intent(imageFromSystemIntent);
                            intent.setComponent(component);
                            intentList.add(intent);
                            alreadyAddedComponents.add(component);
                        }
                    }
                }
            }
        }
        // The uri is returned even when the camera pass was skipped, so the caller gets back
        // exactly what it passed in.
        return new Pair<Uri, List<Intent>>(cameraImageUri, intentList);
    }

    public static boolean isGalleryApp(ComponentName component) {
        // Matches on the package name alone, so every activity of a listed package counts as a
        // gallery.
        return isGalleryApp(component.getPackageName());
    }

    public static boolean isGalleryApp(String packageName) {
        return GALLERY_APPS.contains(packageName);
    }

    /**
     * Reads DISPLAY_NAME from the first row the content resolver returns. With no cursor, no row,
     * or any exception, it falls back to the uri's last path segment, so a path ending in
     * "report.pdf" yields "report.pdf".
     */
    public static String getFileNameFromUri(Uri uri, Context context) {
        String fileName = "";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                fileName = cursor.getString(cursor
                        .getColumnIndex(OpenableColumns.DISPLAY_NAME));
            } else {
                fileName = uri.getLastPathSegment();
            }
        } catch (Exception e) {
            Maas360Logger.d(TAG, e);
            fileName = uri.getLastPathSegment();
        } finally {
            // The cursor is closed in finally, so it is released on the fallback and exception
            // paths too.
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileName;
    }

    public static void refreshWidgets(Context context) {
        Intent broadcastIntent = new Intent(ACTION_REFRESH_WIDGETS);
        // setPackage limits delivery to this app's own receivers. This form sends no
        // EXTRA_WIDGETS_ALLOWED extra.
        broadcastIntent.setPackage(context.getPackageName());
        context.sendBroadcast(broadcastIntent);
    }

    public static void refreshWidgets(Context context, boolean widgetsAllowed) {
        Intent broadcastIntent = new Intent(ACTION_REFRESH_WIDGETS);
        // Same broadcast, carrying whether widgets are allowed in EXTRA_WIDGETS_ALLOWED.
        broadcastIntent.putExtra(EXTRA_WIDGETS_ALLOWED, widgetsAllowed);
        broadcastIntent.setPackage(context.getPackageName());
        context.sendBroadcast(broadcastIntent);
    }

    public static void refreshWidgetsOnWipe(Context context, boolean isMaasDeactivated) {
        Intent broadcastIntent = new Intent(ACTION_REFRESH_WIDGETS);
        broadcastIntent.putExtra(IS_MAAS_DEACTIVATED, isMaasDeactivated);
        // The wipe flag is always true on this broadcast, and the deactivation state rides
        // alongside it.
        broadcastIntent.putExtra(IS_WIPE_EVENT, true);
        broadcastIntent.setPackage(context.getPackageName());
        context.sendBroadcast(broadcastIntent);
    }

    public static boolean bindService(Context context, Intent intent,
            ServiceConnection connection, int flags) {
        // The service intent is made explicit before binding, because Android 5.0 and later refuse
        // implicit intents in bindService. When nothing resolves, false is returned and no bind is
        // attempted.
        if (addComponentToServiceIntent(context, intent)) {
            return context.bindService(intent, connection, flags);
        }
        return false;
    }

    public static void startForegroundService(Context context, Intent intent) {
        // From Android O on, the intent is passed to startForegroundService as it is, without
        // component resolution. Below O, the call goes through startService, which resolves the
        // component first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            startService(context, intent);
        }
    }

    public static ComponentName startService(Context context, Intent intent) {
        // Returns null without calling the system when the implicit intent resolves to no service.
        if (addComponentToServiceIntent(context, intent)) {
            return context.startService(intent);
        }
        return null;
    }

    /**
     * Changes the caller's intent in place, setting the component from the best-matching resolved
     * entry; an intent that already names a component is left untouched and accepted.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean addComponentToServiceIntent(Context context, Intent intent) {
        if (intent.getComponent() == null) {
            PackageManager pm = context.getPackageManager();
            ResolveInfo info = pm.resolveService(intent, 0);
            if (info != null) {
                ComponentInfo ci = null;
                // One of ResolveInfo's info fields is set. They are checked in the order activity,
                // service, provider, and the provider field is read only from KitKat on, where it
                // exists.
                if (info.activityInfo != null) {
                    ci = info.activityInfo;
                } else if (info.serviceInfo != null) {
                    ci = info.serviceInfo;
                }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT && info.providerInfo!=null){
                    ci = info.providerInfo;
                }
                intent.setComponent(new ComponentName(
                        ci.applicationInfo.packageName,
                        ci.name));
                return true;
            } else {
                Maas360Logger.w(TAG, "Unable to resolve service info for implicit intent "
                        + intent);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Finds the matching receivers with queryBroadcastReceivers and sends the intent once to each
     * of their packages, each time restricted to that package.
     */
    public static void sendExplicitBroadcastToAll(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> receivers = pm
                .queryBroadcastReceivers(intent, 0);
        Set<String> sentPackages = new HashSet<String>();
        for (ResolveInfo receiver : receivers) {
            // The same intent is retargeted once per receiving package and sent again each time;
            // a package with several matching receivers gets it once. After the loop it stays
            // bound to the last package.
            if (!sentPackages.add(receiver.activityInfo.packageName)) {
                continue;
            }
            intent.setPackage(receiver.activityInfo.packageName);
            context.sendBroadcast(intent);
        }
        // The warning is logged on every call, including calls where no receiver matched.
        Maas360Logger.w(TAG,
                "Do not. Repeat Do not use this API to send broadcast unless and until highly necessary");
    }

    /**
     * Send Broadcast to Self (own package).
     * Call sendBroadcastToPackage with own package name
     */
    public static void sendBroadcastToSelf(Context context, Intent intent) {
        // Targets this app's own package name, which is never empty, so the broadcast is always
        // sent.
        sendBroadcastToPackage(context, intent, context.getPackageName());
    }

    public static void sendBroadcastToPackage(Context context, Intent intent,
            String targetedPackage) {
        // A null or empty package logs an error and sends nothing, leaving the intent's package as
        // it was. Otherwise the caller's intent is bound to targetedPackage before sending.
        if (!TextUtils.isEmpty(targetedPackage)) {
            intent.setPackage(targetedPackage);
            context.sendBroadcast(intent);
        } else {
            Maas360Logger.e(TAG,
                    "Target PackageName is null. Package name can not be null");
        }
    }

    /**
     * Holds showNewAppChooser's inputs, which that method reads straight from these private
     * fields. It is built with ChooserParamsBuilder; fields never set stay null, and
     * selectedBackground stays 0.
     */
    public static class ChooserParams {
        private final Activity context;
        private final List<Intent> intents;
        private final String title;
        private final IAppChooserListener listener;
        private final String maas360PackageName;
        private final String onceButtonText;
        private final String alwaysButtonText;
        /**
         * Key used for the remembered "always" choice: it is read before the dialog, removed when
         * stale, and written by the positive button.
         */
        private final String mimeType;
        private final int selectedBackground;

        public static class ChooserParamsBuilder {
            private Activity context;
            private List<Intent> intents;
            private String title;
            private IAppChooserListener listener;
            private String maas360PackageName;
            private String onceButtonText;
            private String alwaysButtonText;
            private String mimeType;
            private int selectedBackground;

            /**
             * Copies the builder's current values, so one builder can produce several instances
             * while its setters are changed between them.
             */
            public ChooserParams build() {
                return new ChooserParams(context, intents, title, listener,
                        maas360PackageName, onceButtonText, alwaysButtonText, mimeType,
                        selectedBackground);
            }

            public ChooserParamsBuilder setContext(Activity context) {
                this.context = context;
                return this;
            }

            public ChooserParamsBuilder setIntents(List<Intent> intents) {
                this.intents = intents;
                return this;
            }

            public ChooserParamsBuilder setTitle(String title) {
                this.title = title;
                return this;
            }

            public ChooserParamsBuilder setListener(IAppChooserListener listener) {
                this.listener = listener;
                return this;
            }

            public ChooserParamsBuilder setMaas360PackageName(String maas360PackageName) {
                this.maas360PackageName = maas360PackageName;
                return this;
            }

            public ChooserParamsBuilder setOnceButtonText(String onceButtonText) {
                this.onceButtonText = onceButtonText;
                return this;
            }

            public ChooserParamsBuilder setAlwaysButtonText(String alwaysButtonText) {
                this.alwaysButtonText = alwaysButtonText;
                return this;
            }

            public ChooserParamsBuilder setMimeType(String mimeType) {
                this.mimeType = mimeType;
                return this;
            }

            public ChooserParamsBuilder setSelectedBackground(int selectedBackground) {
                this.selectedBackground = selectedBackground;
                return this;
            }

        }

        public ChooserParams(Activity context, List<Intent> intents, String title,
                IAppChooserListener listener,
                String maas360PackageName, String onceButtonText, String alwaysButtonText,
                String mimeType, int selectedBackground) {

            this.context = context;
            this.intents = intents;
            this.title = title;
            this.listener = listener;
            this.maas360PackageName = maas360PackageName;
            this.onceButtonText = onceButtonText;
            this.alwaysButtonText = alwaysButtonText;
            this.mimeType = mimeType;
            this.selectedBackground = selectedBackground;
        }
    }

    /**
     * Removes every remembered "always" choice for all MIME types, so each later showNewAppChooser
     * shows its dialog again.
     */
    public static void clearAppPreferences(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                SHARED_PREFERENCES_DEFAULT_APPS,
                Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            sharedPreferences.edit().clear()
                    .apply();
        }
    }
}
