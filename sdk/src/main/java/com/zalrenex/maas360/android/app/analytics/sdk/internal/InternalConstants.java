package com.zalrenex.maas360.android.app.analytics.sdk.internal;

public interface InternalConstants {

	/**
	 * The installed agent's versionCode must be at least this value.
	 */
	int MIN_MAAS360_VERSION_CODE_REQUIRED = 600605000;

	String FIRST_INITIALIZATION_TIME = "FIRST_INITIALIZATION_TIME";

	String FIRST_TIME_INITIALIZATION_COMPLETED = "FIRST_TIME_INITIALIZATION_COMPLETED";

	/**
	 * Key names used in the local key-value store. Changing one means values already stored under
	 * the old name are no longer found.
	 */
	String ENCODED_SHARED_KEY_FOR_ENCRYPTION = "AnalycsSdk.SHARED_LFZ_E";

	String ENCODED_SHARED_IV_FOR_ENCRYPTION = "AnalycsSdk.SHARED_INI_VE";

	String IS_WITH_WORKPLACE = "IS_WITH_WORKPLACE";

	/**
	 * Value for any task result other than 0, 1 or 2.
	 */
	int DEFAULT_UNWANTED_CASE = -1;

	/**
	 * When MaaS360Analytics.init API called.
	 */
	int MAAS360_ANALYTICS_SDK_INIT_CALLED = 0;

	/**
	 * To check is First time initialization completed or not?
	 */
	int CHECK_IS_FTI_COMPLETED = 5;

	/**
	 * By default FTI and ICC are not successful, so first ChcekCondition will
	 * be done.
	 */
	int FTI_NOT_COMPLETED_START_ICC = 10;

	/**
	 * When first time initialization is completed, then we will start
	 * collecting data and perform check condition.
	 */
	int FTI_COMPLETED_START_COLLECTING_DATA_AND_ICC = 15;

	/**
	 * When first time initialization successful and Check Condition succeeded,
	 * then we will start collecting data and perform check condition for it.
	 */
	int ICC_AND_FTI_SUCCESSFUL_START_COLLECTING_DATA = 20;

	/**
	 * This is the scenario when check condition is successful and first time
	 * initialization was already completed.
	 */
	int ICC_SUCCESSFUL_AND_FTI_COMPLETED_DO_NOTHING = 25;

	/**
	 * When FTI not completed and ICC failed, then we will not collect data
	 * until next try of FTI and ChcekCondition.
	 */
	int ICC_FAILED_AND_FTI_NOT_COMPLETED = 30;

	/**
	 * When FTI completed and Check Condition failed, then we will stop
	 * collecting data, and will not do check condition even if new data comes
	 * or existing data to be uploaded to server, until next try of Check
	 * Condition
	 */
	int ICC_FAILED_AND_FTI_COMPLETED_STOP_COLLECTING_DATA = 40;

	/**
	 * When FTI completed and Check Condition failed, then we will first stop
	 * collecting data and deleting data, and will not do check condition even
	 * if new data comes or existing data to be uploaded to server, until next
	 * try of Check Condition
	 */
	int ICC_FAILED_AND_FTI_COMPLETED_STOP_COLLECTING_AND_DELETE_DATA = 35;


	/**
	 * When the thread that stores the events is interrupted, we stop collecting data.
	 */
	int THREAD_INTERRUPTED_STOP_COLLECTING_DATA = 45;
}
