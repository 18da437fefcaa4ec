/*
 * Runs as a background task that decides whether the analytics SDK may collect data, then turns
 * that outcome into a state for MaaS360AnalyticsSDKWrapper. doInBackground runs three checks in
 * order and stops at the first one that fails: the agent package and its version, a permission
 * query to the agent's content provider, and a key exchange. The key exchange runs only when
 * first-time initialization has not completed, and it stores the derived keys in the key-value
 * store. The integer result is 1 for failure, 2 for success, or any other status the agent
 * reports. onPostExecute combines that result with the constructor's
 * firstTimeInitializationCompleted flag to pick the state.
 */
package com.zalrenex.maas360.android.app.analytics.sdk.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import c.dp;

import com.zalrenex.maas360.android.app.analytics.sdk.dao.IKeyValueDao;
import com.zalrenex.maas360.android.app.analytics.sdk.provider.AppAnalyticsSDKProviderUtil;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.android.utilities.PBKDF2Util;
import com.zalrenex.maas360.util.Maas360Logger;

/**
 * 
 * Initialization Process to check is Analytics SDK allowed to Collect data or
 * not, also first time initialization completed or not
 * 
 * In this Initialization Process, we first check, is the MaaS360 Agent is
 * installed with minimum versionCode or not. If not, the check is treated as
 * failed.
 * 
 * <p>
 * Then we check, is the Analytics SDK allowed to Collect data or not, by
 * calling the Analytics API provider in MaaS360 Agent App using
 * {@link AppAnalyticsSDKProviderUtil} with the parameters {@link #developerKey},
 * {@link #licenseKey}, the stored first initialization time and the stored
 * workplace flag.
 * 
 * <p>
 * If allowed and first time initialization is not completed yet, the keys are
 * exchanged with the MaaS360 Agent. The result is then mapped to one of the
 * states in {@link InternalConstants} and passed to
 * {@link MaaS360AnalyticsSDKWrapper#analyticsSDKStateManager(int)}.
 * 
 */

public class InitializationProcess extends AsyncTask<Void, Void, Integer> {

    private static final String LOG_TAG = InitializationProcess.class.getSimpleName();

    private Context context;

    /**
     * Supplied by the caller and never updated here, even after a successful key exchange. It
     * decides whether doInBackground runs the exchange and which state onPostExecute picks.
     */
    private boolean firstTimeInitializationCompleted;

    /**
     * Sent to the agent as the first selection argument of the collect-data query.
     */
    private String developerKey;

    /**
     * Sent to the agent as the second selection argument of the collect-data query.
     */
    private String licenseKey;

    /**
     * Written to the key-value store only after a successful key exchange. The collect-data query
     * reads the stored flag through InternalUtils, not this field.
     */
    private boolean isWithWorkplace;

    /**
     * Package-private, so tasks are built only from this package. The values are kept exactly as
     * passed.
     */
    InitializationProcess(Context context, boolean firstTimeInitializationCompleted,
            String devKey, String licenseKey, boolean isWithWorkplace) {
        this.context = context;
        this.firstTimeInitializationCompleted = firstTimeInitializationCompleted;
        this.developerKey = devKey;
        this.licenseKey = licenseKey;
        this.isWithWorkplace = isWithWorkplace;
    }

    /**
     * Checks whether one of the MaaS360 Agent packages is installed with at least
     * the minimum required version code.
     */
    private boolean isMaaS360AgentInstalledWithMinVersion() {
        Maas360Logger.i(LOG_TAG, "Checking is MaaS360 Agent is Installed with min Version code");
        PackageManager pm = context.getPackageManager();
        String installedMaaSAppName = null;
        PackageInfo packageInfo = null;
        MaaS360AppUtils.MaaS360AppPackageNames[] maasPackages = MaaS360AppUtils.MaaS360AppPackageNames.values();
        // Tries each agent package in enum order and keeps the first one the package manager
        // knows. A missing package throws NameNotFoundException, which is ignored so the next
        // package is tried.
        for(MaaS360AppUtils.MaaS360AppPackageNames maasPackageName : maasPackages) {
            try {
                packageInfo = pm.getPackageInfo(maasPackageName.getPackageName(), 0);
                if(null != packageInfo) {
                    installedMaaSAppName = maasPackageName.getPackageName();
                    break;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // installedMaaSAppName stays null when no package matched, so packageInfo is read below
        // only after a match.
        if(TextUtils.isEmpty(installedMaaSAppName)) {
            Maas360Logger.w(LOG_TAG, "MaaS360 Agent is not installed");
            return false;
        }

        int actualVersionCode = packageInfo.versionCode;
        // A package below the required minimum version code fails this check just like a missing
        // agent.
        if(InternalConstants.MIN_MAAS360_VERSION_CODE_REQUIRED > actualVersionCode) {
            Maas360Logger.w(LOG_TAG, "MaaS360 Agent version code is not appropriate, min required: ",
                    Integer.toString(InternalConstants.MIN_MAAS360_VERSION_CODE_REQUIRED),
                    ", actual:", Integer.toString(actualVersionCode));
            return false;
        }
        return true;
    }

    /**
     * Method to check Analytics SDK is allowed to Collect Data or note.
     * Returns the status reported by the MaaS360 Agent, where 2 means allowed,
     * and 1 when the check itself fails.
     */
    private int canAnalyticsSDKCollectData() {
        Maas360Logger.i(LOG_TAG,
                "Checking is Analytics SDK allowed to collect analytics data");
        Cursor cursor = null;
        // The four placeholders match the four selectionArgs in order. The agent's provider
        // decides how they are used.
        String selection = "SELECTION_ARG_DEVELOPER_KEY = ?  AND SELECTION_ARG_LICENSE_KEY = ?  AND "
                + "SELECTION_ARG_FIRST_INITIALIZATION_TIME = ?  AND SELECTION_ARG_IS_WITH_WORKPLACE = ? ";

        // These come from values stored by an earlier key exchange. If the store throws, the
        // helpers fall back to Long.MIN_VALUE and false, which are then sent as text.
        long firstInitializationTime = InternalUtils.getFirstInitializationTime();

        boolean isWithWorkplace = InternalUtils.isSDKWithWorkplace();
        String[] selectionArgs = {
                developerKey,
                licenseKey,
                String.valueOf(firstInitializationTime),
                String.valueOf(isWithWorkplace)
        };

        try {
            Uri uri = AppAnalyticsSDKProviderUtil
                    .createMaaS360AnalyticsSDKProviderUri("CHECK_CAN_ANALYTICS_SDK_COLLECT_DATA");
            cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            if(null == cursor) {
                Maas360Logger
                        .w(
                                LOG_TAG,
                                "Analytics SDK couldn't collect analytics data, since cursor is null");
                // A provider that returns no cursor is reported as the generic failure 1.
                return 1;
            }
            // Only the first row of the answer is read.
            if(!cursor.moveToNext()) {
                Maas360Logger
                        .w(LOG_TAG,
                                "Analytics SDK couldn't collect analytics data, since cursor doesn't have any row");
                return 1;
            }
            int resultFromMaaS360Agent = cursor
                    .getInt(cursor
                            .getColumnIndex("analytics_sdk_collect_data_status"));
            // Status 2 allows collection. Any other status, including 0, is logged with the
            // agent's message and returned unchanged, so onPostExecute sees it.
            if(resultFromMaaS360Agent != 2) {
                String errorMessage = cursor
                        .getString(cursor
                                .getColumnIndex("analytics_sdk_collect_data_message"));

                Maas360Logger
                        .w(LOG_TAG,
                                "Analytics SDK is not allowed to collect analytics data, status from MaaS360 Agent: ",
                                Integer.toString(resultFromMaaS360Agent), ", error message: ",
                                errorMessage);
            }
            return resultFromMaaS360Agent;

        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, e,
                    "Exception while checking Analytics SDK allowed to collect data");
        } finally {
            if(null != cursor) {
                cursor.close();
            }
        }
        // Reached only after an exception. The finally block has already closed the cursor on
        // every path.
        return 1;
    }

    /**
     * Method to do exchange keys for the first time to generate shared key for
     * encryption and initializaion vector
     */
    private boolean startFirstTimeInitializationProcess() {

        Maas360Logger.i(LOG_TAG, "Starting first time initialization process");
        Cursor cursor = null;
        try {
            Uri uri = AppAnalyticsSDKProviderUtil
                    .createMaaS360AnalyticsSDKProviderUri("START_FIRST_TIME_INITIALIZATION_PROCESS");
            // The two client key parts are sent to the agent as Base64 text and also kept in
            // memory to derive the shared keys below.
            byte[] clientKeyForEncryption = PBKDF2Util.generate64BitKey();
            byte[] clientKeyForIV = PBKDF2Util.generate32BitKey();
            String selection = "SACKFE = ?  AND SACKFI = ? ";
            String[] selectionArgs = {
                    Base64.encodeToString(clientKeyForEncryption, Base64.DEFAULT),
                    Base64.encodeToString(clientKeyForIV, Base64.DEFAULT)
            };
            // The agent answers with its own key parts and the first initialization time in a
            // single row.
            cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            if(null == cursor) {
                Maas360Logger
                        .w(LOG_TAG,
                                "Analytics SDK First Time Initialization Process failed, since cursor is null");
                return false;
            }
            if(!cursor.moveToNext()) {
                Maas360Logger
                        .w(LOG_TAG,
                                "Analytics SDK First Time Initialization Process failed, since cursor doesn't have any row");
                return false;
            }
            long firstInitializationTime = cursor
                    .getLong(cursor
                            .getColumnIndex("first_initialization_time"));
            // A first initialization time later than the device clock is rejected before anything
            // is written, so the completed flag stays unset in the store.
            if(firstInitializationTime > System.currentTimeMillis()) {
                Maas360Logger.w(LOG_TAG, "Analytics SDK First Time Initialization Process failed, ",
                        "since some issue with the first initialization time");
                return false;
            }
            byte[] serverKeyForEncryption = Base64
                    .decode(cursor.getString(cursor
                            .getColumnIndex("skfe")),
                            Base64.DEFAULT);
            byte[] serverKeyForIV = Base64
                    .decode(cursor.getString(cursor
                            .getColumnIndex("skfi")),
                            Base64.DEFAULT);
            // Each shared value is derived from a common key obtained from dp plus the client and
            // server parts of the same kind. The encryption key and the IV are derived separately.
            byte[] commonKeyForEncryption = dp
                    .getCommonKeyForKeyExchange();
            byte[] commonKeyForIV = dp
                    .getCommonKeyForInitializationVector();
            byte[] completeKeyForEncryption = dp
                    .getSharedSecretKey(commonKeyForEncryption, clientKeyForEncryption,
                            serverKeyForEncryption);
            byte[] completeKeyForIv = dp.getSharedSecretKey(
                    commonKeyForIV, clientKeyForIV, serverKeyForIV);

            // The writes start only after every value has been derived, so a failure earlier
            // stores nothing. An exception during a write is caught below and yields false.
            IKeyValueDao keyValueDao = MaaS360AnalyticsSDKWrapper.getInstance()
                    .getMaaS360AnalyticsSDKDbManager().getKetValueDao();
            keyValueDao.insertKeyValue(InternalConstants.FIRST_TIME_INITIALIZATION_COMPLETED,
                    String.valueOf(true));
            keyValueDao.insertKeyValue(InternalConstants.FIRST_INITIALIZATION_TIME,
                    Long.toString(firstInitializationTime));
            keyValueDao.insertKeyValue(InternalConstants.ENCODED_SHARED_KEY_FOR_ENCRYPTION,
                    Base64.encodeToString(completeKeyForEncryption, Base64.DEFAULT));
            keyValueDao.insertKeyValue(InternalConstants.ENCODED_SHARED_IV_FOR_ENCRYPTION,
                    Base64.encodeToString(completeKeyForIv, Base64.DEFAULT));
            // Later collect-data queries read this stored flag through
            // InternalUtils.isSDKWithWorkplace.
            keyValueDao.insertKeyValue(InternalConstants.IS_WITH_WORKPLACE,
                    String.valueOf(isWithWorkplace));
            return true;
        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, e, "Exception while first initialization process");
        } finally {
            if(null != cursor) {
                cursor.close();
            }
        }
        return false;
    }

    @Override
    protected Integer doInBackground(Void... params) {

        // A missing or too-old agent returns 1 without contacting the provider.
        if(!isMaaS360AgentInstalledWithMinVersion()) {
            return 1;
        }
        // Checking is Analytics SDK allowed to Collect data or not
        int isSDKAllowedToCollectData = canAnalyticsSDKCollectData();
        // Any status other than 2 is passed through as is, so onPostExecute can tell 0 apart from
        // 1.
        if(isSDKAllowedToCollectData != 2) {
            return isSDKAllowedToCollectData;
        }

        // if first time initialization not completed then initialize
        if(!firstTimeInitializationCompleted) {
            boolean firstTimeInitializationProcessCompleted = startFirstTimeInitializationProcess();
            if(!firstTimeInitializationProcessCompleted) {
                return 1;
            }
        }
        return 2;
    }

    @Override
    protected void onPostExecute(Integer dataCollectionState) {
        Maas360Logger.i(LOG_TAG,
                "Initialization Check Condition Process Completed, can Analytics SDK collect Data?: "
                        + dataCollectionState);
        try {
            MaaS360AnalyticsSDKWrapper maaS360AnalyticsSDKWrapper = MaaS360AnalyticsSDKWrapper
                    .getInstance();
            int state;
            // For example, result 1 with firstTimeInitializationCompleted true gives
            // STOP_COLLECTING_AND_DELETE_DATA (35), while 0 gives STOP_COLLECTING_DATA (40).
            // Without completed initialization, both failures give 30. Any other agent status maps
            // to DEFAULT_UNWANTED_CASE (-1).
            switch (dataCollectionState) {

            case 0:
                if(firstTimeInitializationCompleted) {
                    state = InternalConstants.ICC_FAILED_AND_FTI_COMPLETED_STOP_COLLECTING_DATA;
                } else {
                    state = InternalConstants.ICC_FAILED_AND_FTI_NOT_COMPLETED;
                }
                break;
            case 1:
                if(firstTimeInitializationCompleted) {
                    state = InternalConstants.ICC_FAILED_AND_FTI_COMPLETED_STOP_COLLECTING_AND_DELETE_DATA;
                } else {
                    state = InternalConstants.ICC_FAILED_AND_FTI_NOT_COMPLETED;
                }
                break;
            case 2:
                if(firstTimeInitializationCompleted) {
                    state = InternalConstants.ICC_SUCCESSFUL_AND_FTI_COMPLETED_DO_NOTHING;
                } else {
                    state = InternalConstants.ICC_AND_FTI_SUCCESSFUL_START_COLLECTING_DATA;
                }
                break;
            default:
                state = InternalConstants.DEFAULT_UNWANTED_CASE;
                break;
            }
            // Called on the main thread after doInBackground. Any exception from getInstance or
            // the state manager is logged and dropped.
            maaS360AnalyticsSDKWrapper.analyticsSDKStateManager(state);
        } catch (Exception e) {
            Maas360Logger.e(LOG_TAG, e, "");
        }
    }

}
