/*
 * Holds the string keys, intent action names, package names, content-provider authorities, storage
 * segment names, numeric status codes and time intervals shared by the SDK and its companion apps,
 * plus a few nested contracts and enums. Every member is static, so callers read values straight
 * from the class without an instance. At load time, class initialization fills the
 * supported-extension set in a static block, and the nested chat contract parses its presence URI
 * the first time that contract is used. Many strings follow fixed patterns: a base package name
 * plus a suffix, a provider authority plus a raw variant, a database name plus two sibling names.
 * When one string in such a group changes, the others must change with it.
 */
package com.zalrenex.maas360.android.utilities;

import android.app.AlarmManager;
import android.net.Uri;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Set;

/**
 * Contains fields, nested types and one static initializer, and has no instance state. APP_ID is
 * the one top-level field that is not final.
 */
public class Constant {

    /**
     * Lookups by these keys match the exact, case-sensitive text. A reader and a writer of the
     * same value must therefore share the constant rather than retype the string.
     */
    public static final String ID = "id";
    public static final String EMAIL_ADDRESS = "emailAddress";
    public static final String FILE_PATH = "filePath";
    public static final String DECRYPTED_CONTENT_URI = "decryptedContentUri";

    /**
     * These keys use upper-case text while the block above uses camel case. Two constants that
     * name similar ideas in different styles are different keys.
     */
    public static final String WHITELISTED_APPS = "WHITELISTED_APPS";
    public static final String WHITELISTED_DOC_TYPES = "WHITELISTED_DOC_TYPES";
    public static final String ENCRYPTION_INFO = "ENCRYPTION_INFO";

    public static final String RESTRICT_SECURE_MAIL = "restrictSecureMail";
    public static final String SHARE_RESTRICTED = "shareRestricted";
    public static final String COPY_PASTE_RESTRICTED = "copyPasteRestricted";
    /**
     * The value of PRINT_RESTRICTED reads "printIsRestricted", not the field name. The next key
     * switches to upper-case style, so the two print keys never collide.
     */
    public static final String PRINT_RESTRICTED = "printIsRestricted";
    public static final String PRINT_RESTRICTED_EXTERNALLY = "PRINT_RESTRICTED_EXTERNALLY";
    /**
     * The value differs from SHARE_RESTRICTED's "shareRestricted", so a file-share flag and a
     * general share flag are stored under separate keys.
     */
    public static final String SHARE_FILE_RESTRICTED = "shareFileIsRestricted";

    public static final String DOCUMENT_ID = "documentId";
    /**
     * These camel-case button keys are distinct from the snake-case "show_save_button" held by
     * ENABLE_SAVE_BUTTON further down. A value stored under one is not found under the other.
     */
    public static final String SHOW_SAVE_BUTTON = "showSaveButton";
    public static final String SHOW_EDIT_BUTTON = "showEditButton";
    public static final String SHOW_EMAIL_BUTTON = "showEmailButton";
    public static final String SHOW_SHARE_FILE_BUTTON = "showShareFileButton";

	public static final String RMS_EXPORT_RESTRICTED = "rmsExportRestricted";

    /**
     * Each ON_PREM package name is the matching base name with ".mop" appended. The same rule
     * holds for the viewer, browser, PIM, chat and docs pairs below, so a renamed base needs its
     * sibling renamed too.
     */
    public static final String SECURE_EDITOR_PACKAGE_NAME = "com.zalrenex.maas360.android.secureeditor";
    public static final String SECURE_EDITOR_ON_PREM_PACKAGE_NAME = "com.zalrenex.maas360.android.secureeditor.mop";

    /**
     * Each action string starts with its app's package name and ends in an upper-case verb. The
     * editor and viewer both have a SECURE_EDIT ending, but their roots differ, so the two strings
     * are not equal.
     */
    public static final String SECURE_EDITOR_EDIT_ACTION = "com.zalrenex.maas360.android.secureeditor.SECURE_EDIT";
    public static final String SECURE_VIEWER_PACKAGE_NAME = "com.zalrenex.maas360.android.secureviewer";
    public static final String SECURE_VIEWER_ON_PREM_PACKAGE_NAME = "com.zalrenex.maas360.android.secureviewer.mop";
    public static final String SECURE_VIEWER_VIEW_ACTION = "com.zalrenex.maas360.android.secureviewer.SECURE_VIEW";

    /**
     * SAMSUNG_RC_APP_PACKAGE_NAME holds the same string as IROOBT_SAMSUNG_RC_APP_PACKAGE_NAME
     * below, so equality tests cannot tell the two fields apart.
     */
    public static final String SAMSUNG_RC_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.samsungRemoteControl";

    public static final String GENERIC_REMOTE_CONTROL_PACKAGE_NAME = "com.zalrenex.maas360.android.remoteControl";
    /**
     * GENERIC_REMOTE_CONTROL_RECEIVER is a fully qualified class name whose root is not the
     * package name above. It also does not begin with FIRST_PARTY_APPID_PREFIX.
     */
    public static final String GENERIC_REMOTE_CONTROL_RECEIVER= "com.zalrenex.remotecontrol.receivers.StartRCIntentReceiver";
    public static final String INFORM_RC_ACTION = "com.zalrenex.maas360.android.remoteControl.MDMremoved";

    /**
     * The docstore actions join the root to the verb with an underscore rather than a dot. Their
     * root lacks the ".android" segment, so a FIRST_PARTY_APPID_PREFIX test does not match them.
     */
    public static final String SAVE_TO_DOCSTORE_ACTION = "com.zalrenex.maas360.docstore_SAVE_TO_DOCSTORE";
    public static final String IMPORT_FROM_DOCSTORE_ACTION = "com.zalrenex.maas360.docstore_IMPORT_FROM_DOCSTORE";

    public static final String SECURE_BROWSER_PACKAGE_NAME = "com.zalrenex.maas360.android.securebrowser";
    public static final String SECURE_BROWSER_ON_PREM_PACKAGE_NAME = "com.zalrenex.maas360.android.securebrowser.mop";

    public static final String MAAS360_PIM_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.pim";
    public static final String MAAS360_PIM_APP_ON_PREM_PACKAGE_NAME = "com.zalrenex.maas360.android.pim.mop";

    public static final String SECURE_CHAT_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.securechat";
    public static final String SECURE_CHAT_APP_ON_PREM_PACKAGE_NAME = "com.zalrenex.maas360.android.securechat.mop";

    public static final String MAAS360_DOCS_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.docs";
    public static final String MAAS360_DOCS_APP_ON_PREM_PACKAGE_NAME = "com.zalrenex.maas360.android.docs.mop";

    /**
     * KIOSK_APP_PACKAGE_NAME has no ".mop" sibling. Its value is identical to
     * IROBOT_KIOSK_APP_PACKAGE_NAME.
     */
    public static final String KIOSK_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.launcher";

    /**
     * These viewer actions reuse the viewer package as root. SECURE_VIEWER_EDIT_ACTION and
     * SECURE_EDITOR_EDIT_ACTION differ only in that root.
     */
    public static final String SECURE_VIEWER_EDIT_ACTION = "com.zalrenex.maas360.android.secureviewer.SECURE_EDIT";
    public static final String SECURE_VIEWER_SAVE_ACTION = "com.zalrenex.maas360.android.secureviewer.SAVE_TO_DOCSTORE";
    public static final String SECURE_VIEWER_EMAIL_ACTION = "com.zalrenex.maas360.android.secureviewer.EMAIL";
    /**
     * This value has the same upper-case-suffix shape as the viewer actions around it, although
     * the field name calls it a package name.
     */
    public static final String SECURE_VIEWER_CALLING_PACKAGE_NAME = "com.zalrenex.maas360.android.secureviewer.CALLING_PACKAGE_NAME";
    public static final String SECURE_VIEWER_SHARE_FILE_ACTION = "com.zalrenex.maas360.android.secureviewer.SHAREFILE";

    /**
     * The PIM settings actions share the PIM package root and differ only in the final upper-case
     * word.
     */
    public static final String MAAS360_PIM_CONFIGURE_EMAIL_ACTION = "com.zalrenex.maas360.android.pim.CONFIGURE_EMAIL";
    public static final String MAAS360_PIM_EMAIL_SETTINGS_ACTION = "com.zalrenex.maas360.android.pim.EMAIL_SETTINGS";
    public static final String MAAS360_PIM_CALENDAR_SETTINGS_ACTION = "com.zalrenex.maas360.android.pim.CALENDAR_SETTINGS";
    public static final String MAAS360_PIM_CONTACTS_SETTINGS_ACTION = "com.zalrenex.maas360.android.pim.CONTACTS_SETTINGS";

    public static final String MAAS360_DOCS_SETTINGS_ACTION = "com.zalrenex.maas360.android.docs.SETTINGS";
    public static final String MAAS360_DOCS_APP_ACTION = "com.zalrenex.maas360.android.docs.OPEN_DOCS_CONTAINER";
    /**
     * MAAS360_SECURE_EDITOR_APP_ACTION sits under the docs package root, not the secure editor's.
     * A receiver filtering on the editor root will not see it.
     */
    public static final String MAAS360_SECURE_EDITOR_APP_ACTION = "com.zalrenex.maas360.android.docs.EDITOR_LAUNCHER";

    /**
     * The chat actions follow the same pattern: chat package root plus an upper-case verb.
     */
    public static final String MAAS360_SECURE_CHAT_APP_ACTION = "com.zalrenex.maas360.android.securechat.OPEN_SECURE_CHAT_APP";
    public static final String MAAS360_SECURE_CHAT_SETTINGS_ACTION = "com.zalrenex.maas360.android.securechat.SETTINGS";

    public static final String PACKAGE_NAME = "PACKAGE_NAME";
    public static final String APP_DISPLAY_NAME = "APP_DISPLAY_NAME";
    public static final String FILE_NAME = "fileName";

    // i-ROBOT specific apps

    public static final String IROBOT_SECURE_EDITOR_PACKAGE_NAME = "com.zalrenex.maas360.android.secureeditor.irobot";
    /**
     * Together with the secure editor name just above, five IROBOT_ names add one extra segment to
     * the base name. The samsung remote-control, kiosk and secure browser entries are identical to
     * their base constants, so those three apps share one package name in both sets.
     */
    public static final String IROBOT_SECURE_VIEWER_PACKAGE_NAME = "com.zalrenex.maas360.android.secureviewer.irobot";
    /**
     * IROOBT_SAMSUNG_RC_APP_PACKAGE_NAME holds the same string as SAMSUNG_RC_APP_PACKAGE_NAME.
     */
    public static final String IROOBT_SAMSUNG_RC_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.samsungRemoteControl";
    public static final String IROBOT_KIOSK_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.launcher";
    public static final String IROBOT_SECURE_BROWSER_PACKAGE_NAME = "com.zalrenex.maas360.android.securebrowser";
    public static final String IROBOT_MAAS360_PIM_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.pim.irobot";
    public static final String IROBOT_MAAS360_DOCS_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.docs.irobot";
    public static final String IROBOT_SECURE_CHAT_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.securechat.irobot";

    /**
     * This package name is separate from KIOSK_APP_PACKAGE_NAME. The action below puts the two
     * middle words in the opposite order, so neither string is a prefix of the other.
     */
    public static final String LENOVO_KIOSK_PACKAGE_NAME = "com.zalrenex.maas360.android.kiosk.lenovo";

    public static final String LENOVO_KIOSK_NEW_APP_AVAILABLE = "com.zalrenex.maas360.android.lenovo.kiosk.NEW_APP_AVAILABLE";

    /**
     * KIOSK_MODE_ACTIONS_PENDING is a single action-style string. The individual pending flags
     * live as keys in KioskPolicy.
     */
    public static final String KIOSK_MODE_ACTIONS_PENDING = "com.zalrenex.maas360.android.kioskModeActionsPending";

    public static final String DOC_LEVEL_RESTRICT_SHARE = "DOC_LEVEL_RESTRICT_SHARE";
    public static final String DOC_LEVEL_RESTRICT_SECURE_EMAIL = "DOC_LEVEL_RESTRICT_SECURE_EMAIL";
    public static final String DOC_LEVEL_ENFORCE_WORKPLACE_SETTINGS = "DOC_LEVEL_ENFORCE_WORKPLACE_SETTINGS";

    /**
     * The root of this extra name has no ".android" segment, so FIRST_PARTY_APPID_PREFIX does not
     * match it.
     */
    public static final String INTENT_EXTRA_FORCE_REFRESH = "com.zalrenex.maas360.control.refreshData.forceRefresh";

    public static final String FROM_SECURE_MAIL = "FROM_SECURE_MAIL";

    /**
     * 30 * 1000 = 30,000 milliseconds, which fits in an int. Unlike the day-based values below,
     * this one is not a long.
     */
    public static final int CONNECTIVITY_STABILIZATION_DELAY = 30 * 1000; // 30 seconds
    /**
     * A package id appended after the trailing "=" forms a store details URI for that app. The
     * prefix carries no encoding, so the id must already be URI-safe.
     */
    public static final String GOOGLE_PLAY_ID = "market://details?id=";
    /**
     * AlarmManager.INTERVAL_DAY is 86,400,000 milliseconds. Because the field is a long, every
     * multiple of it later in the class is also computed in long arithmetic.
     */
    public static final long ONE_DAY_IN_MILLIS = AlarmManager.INTERVAL_DAY;
    /**
     * AlarmManager.INTERVAL_FIFTEEN_MINUTES gives 900,000 milliseconds.
     */
    public static final long FIFTEEN_MIN_IN_MILLIS = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
    /**
     * The raw authority is the plain one with ".raw" appended. The two must be edited together so
     * the pairing holds.
     */
    public static final String MAAS_DOCSTORE_RAW_PROVIDER_AUTHORITY = "com.zalrenex.maas360.android.docstore.contentproviders.docsfileprovider.raw";
    public static final String MAAS_DOCSTORE_PROVIDER_AUTHORITY = "com.zalrenex.maas360.android.docstore.contentproviders.docsfileprovider";

    /**
     * The same raw/plain pairing applies to the email attachment authorities: the raw one is the
     * other plus ".raw".
     */
    public static final String MAAS_EMAIL_RAW_ATTACHMENT_PROVIDER_AUTHORITY = "com.zalrenex.maas360.email.attachmentprovider.raw";
    public static final String MAAS_EMAIL_ATTACHMENT_PROVIDER_AUTHORITY = "com.zalrenex.maas360.email.attachmentprovider";
    public static final String MAAS_DOCUMENT_VIEWER_DELEGATOR_ACTION = "com.zalrenex.maas360.android.MaaS360DocumentViewerDelegator.VIEW_ACTION";

    public static final String MAAS_AUTH_DIALOG_ACTION = "com.zalrenex.maas360.authentication_AUTH_DIALOG";

    public static final String MAAS_FIRST_PARTY_APP_DATA_PROVIDER_AUTHORITY = "com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider";

    /**
     * The three policy segment names pair with the ENCRYPTION_INFO segment, hash and CRC keys
     * further down: persona, mdm and old mdm.
     */
    public static final String PERSONA_POLICY_SEGMENT = "persona_policy";
    public static final String MDM_POLICY_SEGMENT = "mdm_policy";
    public static final String OLD_MDM_POLICY_SEGMENT = "old_mdm_policy";
    public static final String BRANDABLE_STRING_SEGMENT = "brandable_string";
    public static final String BRANDABLE_BITMAP_SEGMENT = "brandable_bitmap";

    /**
     * Each database name here comes with "_shm" and "_wal" siblings formed by suffix. The same
     * trio shape repeats for calendar, contacts, profile and docstore.
     */
    public static final String EMAIL_DB_SEGMENT = "email_db";
    public static final String EMAIL_DB_SEGMENT_SHM = "email_db_shm";
    public static final String EMAIL_DB_SEGMENT_WAL = "email_db_wal";
    public static final String EMAIL_BODY_DB_SEGMENT = "email_body_db";
    public static final String EMAIL_BODY_DB_SEGMENT_SHM = "email_body_db_shm";
    public static final String EMAIL_BODY_DB_SEGMENT_WAL = "email_body_db_wal";
    public static final String EMAIL_BACKUP_DB_SEGMENT = "email_backup_db";
    public static final String EMAIL_BACKUP_DB_SEGMENT_SHM = "email_backup_db_shm";
    public static final String EMAIL_BACKUP_DB_SEGMENT_WAL = "email_backup_db_wal";

    public static final String CALENDAR_DB_SEGMENT = "calendar_db";
    public static final String CALENDAR_DB_SEGMENT_SHM = "calendar_db_shm";
    public static final String CALENDAR_DB_SEGMENT_WAL = "calendar_db_wal";

    public static final String CONTACTS_DB_SEGMENT = "contacts_db";
    public static final String CONTACTS_DB_SEGMENT_SHM = "contacts_db_shm";
    public static final String CONTACTS_DB_SEGMENT_WAL = "contacts_db_wal";

    public static final String PROFILE_DB_SEGMENT = "profile_db";
    public static final String PROFILE_DB_SEGMENT_SHM = "profile_db_shm";
    public static final String PROFILE_DB_SEGMENT_WAL = "profile_db_wal";

    /**
     * The downloads, uploads and sync database names have no "_shm" or "_wal" siblings, unlike the
     * docstore name that follows them.
     */
    public static final String DOWNLOADS_DB_SEGMENT = "downloads_db";
    public static final String UPLOADS_DB_SEGMENT = "uploads_db";
    public static final String SYNC_DB_SEGMENT = "sync_db";
    public static final String DOCSTORE_DB_SEGMENT = "docstore_db";
    public static final String DOCSTORE_DB_SEGMENT_SHM = "docstore_db_shm";
    public static final String DOCSTORE_DB_SEGMENT_WAL = "docstore_db_wal";

    /**
     * These segment names cover file storage rather than databases. Each is a lower-case,
     * underscore-separated literal, and SHAREPOINT_FILES_SEGMENT is the abbreviated "sp_files".
     */
    public static final String EMAIL_ATTACHMENTS_SEGMENT = "email_attachments";
    public static final String CORP_DOCS_FILES_SEGMENT = "maas_doc_files";
    public static final String CORP_DOCS_DM_FILES_SEGMENT = "maas_doc_dm_files";
    public static final String USER_SYNC_FILES_SEGMENT = "user_sync_files";
    public static final String LOCAL_DOCS_FILES_SEGMENT = "local_docs_files";
    public static final String ATTACHMENT_FILES_SEGMENT = "attachment_files";
    public static final String BOX_FILES_SEGMENT = "box_files";
    public static final String WFS_FILES_SEGMENT = "wfs_files";
    public static final String SHAREPOINT_FILES_SEGMENT = "sp_files";

    public static final String KEYSTORE_SEGMENT = "keystore";

    /**
     * The PIM segments mix styles: the two preference names end in "_segment" inside the value
     * itself, while the others do not.
     */
    public static final String PIM_DEVICE_ID_SEGMENT = "pim_device_id";
    public static final String PIM_USER_CERT_OVERRIDE_SEGMENT = "pim_user_cert_override";
    public static final String PIM_USER_HOSTNAME_OVERRIDE_SEGMENT = "pim_user_hostname_override";
    public static final String PIM_EMAIL_PREFERENCES_SEGMENT = "pim_email_preferences_segment";
    public static final String PIM_CALENDAR_PREFERENCES_SEGMENT = "pim_calendar_preferences_segment";

    /**
     * CONTAINER_BADGE_ITEM_EMAIL holds "email", the same text as the OTP, certificate and
     * approve-device email keys below. These keys stay distinct only by the context in which they
     * are read.
     */
    public static final String CONTAINER_BADGE_SEGMENT = "container_badge";
    public static final String CONTAINER_BADGE_ITEM_EMAIL = "email";
    public static final String CONTAINER_BADGE_ITEM_CALENDAR = "calendar";
    public static final String CONTAINER_BADGE_ITEM_PIM = "pim";
    public static final String CONTAINER_BADGE_DATA_KEY = "badgeData";
    public static final String CONTAINER_BADGE_ITEM_KEY = "badgeItem";

    public static final String SECURE_EMAIL_CONFIG_SEGMENT = "secure_email_config";
    /**
     * These three keys name fields inside the secure email configuration segment: server,
     * protocolVersion and syncLookback.
     */
    public static final String SECURE_EMAIL_ACCOUNT_SERVER_KEY = "server";
    public static final String SECURE_EMAIL_ACCOUNT_PROTOCOL_KEY = "protocolVersion";
    public static final String SECURE_EMAIL_ACCOUNT_SYNC_LOOKBACK = "syncLookback";

    public static final String SECURE_EMAIL_UPDATE_PASSWORD = "secure_email_update_password";
    public static final String SECURE_EMAIL_UPDATE_PASSWORD_ACCOUNT_KEY = "accountKey";

    public static final String SECURE_EMAIL_DELETED = "secure_email_deleted";
    public static final String SECURE_EMAIL_DELETED_EMAIL_KEY = "deletedEmail";

    public static final String WORKPLACE_ACCOUNT_UPDATED_IN_CHAT = "workplaceAccountUpdatedInChat";

    public static final String CHAT_CONFIGURATION_STATUS_UPDATED = "chatConfigurationStatusUpdated";
    public static final String CHAT_CONFIGURATION_STATUS = "chatConfigurationStatus";
    /**
     * In this group 0 means configured successfully. In the OTP, certificate, approve-device and
     * logon-hours groups below, 0 means failure, so codes must not be compared across groups.
     */
    public static final int CHAT_CONFIGURATION_STATUS_CONFIGURED_SUCCESSFULLY = 0;
    public static final int CHAT_CONFIGURATION_STATUS_DELETED = 1;
    public static final int CHAT_CONFIGURATION_STATUS_DELETE_IN_PROGRESS = 2;

    public static final String SECURE_EMAIL_REQUEST_OTP = "secure_email_request_otp";
    public static final String SECURE_EMAIL_REQUEST_OTP_EMAIL_KEY = "email";
    public static final String SECURE_EMAIL_REQUEST_OTP_RESEND_KEY = "resend";
    /**
     * The OTP result is 0 for failure and 1 for success. The matching request keys are "email" and
     * "resend".
     */
    public static final int REQUEST_OTP_FAILED = 0;
    public static final int REQUEST_OTP_OK = 1;

    public static final String SECURE_EMAIL_ENQUEUE_CERT = "secure_email_enqueue_cert";
    public static final String SECURE_EMAIL_ENQUEUE_CERT_EMAIL_KEY = "email";
    public static final String SECURE_EMAIL_ENQUEUE_CERT_TEMPLATE_ID_KEY = "templateId";
    public static final String SECURE_EMAIL_ENQUEUE_CERT_PASSCODE_KEY = "passcode";
    public static final String SECURE_EMAIL_ENQUEUE_CERT_FORCE_KEY = "force";
    /**
     * Certificate enqueue results run 0 to 3. A caller needs to tell 2 (wrong passcode) and 3
     * (expired) apart from plain failure at 0.
     */
    public static final int ENQUEUE_CERT_RESPONSE_FAILED = 0;
    public static final int ENQUEUE_CERT_RESPONSE_OK = 1;
    public static final int ENQUEUE_CERT_RESPONSE_PASSCODE_INCORRECT = 2;
    public static final int ENQUEUE_CERT_RESPONSE_EXPIRED = 3;

    public static final String SECURE_EMAIL_APPROVE_DEVICE = "secure_email_approve_device";
    public static final String SECURE_EMAIL_BLOCK_DEVICE = "secure_email_block_device";
    public static final String SECURE_EMAIL_APPROVE_DEVICE_EMAIL_KEY = "email";
    public static final String SECURE_EMAIL_APPROVE_DEVICE_ACTIVESYNC_ID_KEY = "activeSyncId";
    public static final String SECURE_EMAIL_APPROVE_DEVICE_CHECK_POLICY_KEY = "checkPolicy";
    /**
     * Approve-device results run 0 to 2. Value 2 (not needed) is neither failure nor the success
     * value 1.
     */
    public static final int APPROVE_DEVICE_FAILED = 0;
    public static final int APPROVE_DEVICE_OK = 1;
    public static final int APPROVE_DEVICE_NOT_NEEDED = 2;

    public static final String SECURE_EMAIL_GET_LOGON_HOURS = "secure_email_get_logon_hours";
    public static final String SECURE_EMAIL_GET_LOGON_HOURS_REFRESH_SERVER_KEY = "refreshServer";
    public static final String SECURE_EMAIL_GET_LOGON_HOURS_RESULT_KEY = "logonHoursResult";
    public static final String SECURE_EMAIL_GET_LOGON_HOURS_LOGON_HOURS_KEY = "logonHours";
    /**
     * Logon-hours results are 0 and 1, carried with the refreshServer, logonHoursResult and
     * logonHours keys above.
     */
    public static final int LOGON_HOURS_FAILED = 0;
    public static final int LOGON_HOURS_OK = 1;

    /**
     * AD_BASED and POLICY_BASED are plain ints equal to LOGON_HOURS_FAILED and LOGON_HOURS_OK. The
     * compiler will not stop a value from one group being passed where another is expected.
     */
    public static final int AD_BASED = 0;
    public static final int POLICY_BASED = 1;

    /**
     * These broadcast action names share one root followed by an upper-case or lower-case event
     * word. Receivers must match the exact text, including case, as in collect_data.
     */
    public static final String AUTH_RESPONSE_CHANGE_BROADCAST_ACTION = "com.zalrenex.maas360.android.AUTH_RESPONSE_CHANGE";
    public static final String HEARTBEAT_BROADCAST_ACTION = "com.zalrenex.maas360.android.HEARTBEAT_COMPLETED";
    public static final String COLLECT_DATA_BROADCAST_ACTION = "com.zalrenex.maas360.android.collect_data";
    public static final String UPDATE_DOCS_BRANDED_ICON_BROADCAST = "com.zalrenex.maas360.android.UPDATE_DOCS_ICON";

    /**
     * The value ends in APP_EMAIL under the same root as the broadcasts above.
     */
    public static final String WELCOME_ACTIVITY_CATEGORY = "com.zalrenex.maas360.android.APP_EMAIL";

    public static final String UPDATE_PIM_BRANDED_ICON_BROADCAST = "com.zalrenex.maas360.android.UPDATE_PIM_BRANDED_ICONS";
    public static final String BRANDABLE_DOCS_SHORTCUT_ICON = "brandedAndroidDocsShortcutIcon";
    public static final String BRANDABLE_CHAT_SHORTCUT_ICON = "brandedAndroidChatShortcutIcon";
    /**
     * DOC_MARKER ends in ".marker", like PERSONA_POLICY_LAST_UPDATE_TIME's "policy.marker" further
     * down.
     */
    public static final String DOC_MARKER = "docs.marker";
    /**
     * DOCS_LAST_UPLOADED_TIME is an upper-case key. The three COLLECT_DOCS actions that follow sit
     * under the docs package root.
     */
    public static final String DOCS_LAST_UPLOADED_TIME = "DOCS_LAST_UPLOADED_TIME";
    public static final String COLLECT_DOCS_FILE_USAGE = "com.zalrenex.maas360.android.docs.COLLECT_DOCS_FILE_USAGE";
    public static final String COLLECT_DOCS_ENABLED_SERVICES = "com.zalrenex.maas360.android.docs.COLLECT_DOCS_ENABLED_SERVICES";

    public static final String COLLECT_DOCS_ROOT_SHARES_CONFIG = "com.zalrenex.maas360.android.docs.COLLECT_DOCS_ROOT_SHARES_CONFIG";

    public static final String IS_BACK_FROM_FIRST_PARTY_APP_FLAG = "isBackFromFirstPartyApp";

    /**
     * These corporate-media segment names are short generic words such as "DATA" and "FOLDER".
     * Another key with the same text would refer to the same slot.
     */
    public static final String CORPORATE_MEDIA_FILES_SEGMENT = "DATA";
    public static final String CORPORATE_MEDIA_FOLDERS_SEGMENT = "FOLDER";
    public static final String CORPORATE_MEDIA_DOWNLOADED_DOCS_SEGMENT = "DOWNLOADED_DOCS";

    /**
     * The docs and PIM availability keys each come as a data segment plus database and file or
     * attachment segment lists.
     */
    public static final String AVAILABLE_DOCS_DATA_SEGMENT = "AVAILABLE_DOCS_DATA";
    public static final String AVAILABLE_DOCS_DB_SEGMENTS = "AVAILABLE_DOCS_DB_SEGMENTS";
    public static final String AVAILABLE_DOCS_FILE_SEGMENTS = "AVAILABLE_DOCS_FILE_SEGMENTS";

    public static final String AVAILABLE_PIM_DATA_SEGMENT = "AVAILABLE_PIM_DATA_SEGMENT";
    public static final String AVAILABLE_PIM_DB_SEGMENTS = "AVAILABLE_PIM_DB_SEGMENTS";
    public static final String AVAILABLE_PIM_ATTACHMENT_SEGMENTS = "AVAILABLE_PIM_ATTACHMENT_SEGMENTS";
    public static final String PIM_CONTACTS_PREFS_SEGMENT = "PIM_CONTACTS_PREFS_SEGMENT";

    public static final String DOCS_SETTINGS_PREFS = "DOCS_SETTINGS_PREFS";
    public static final String USER_PROFILE_DAO_SEGMENT = "USER_PROFILE_DAO_SEGMENT";

    /**
     * The mdm and old mdm policies are tracked by hash, the persona policy by CRC.
     * APPLIED_MDM_POLICY_HASH is a fourth, separate key from MDM_POLICY_HASH.
     */
    public static final String PERSONA_POLICY_ENCRYPTION_INFO_SEGMENT = "PERSONA_POLICY_ENCRYPTION_INFO_SEGMENT";
    public static final String MDM_POLICY_ENCRYPTION_INFO_SEGMENT = "MDM_POLICY_ENCRYPTION_INFO_SEGMENT";
    public static final String OLD_MDM_POLICY_ENCRYPTION_INFO_SEGMENT = "OLD_MDM_POLICY_ENCRYPTION_INFO_SEGMENT";
    public static final String PERSONA_POLICY_CRC = "persona_policy_CRC";
    public static final String MDM_POLICY_HASH = "mdm_policy_hash";
    public static final String OLD_MDM_POLICY_HASH = "old_mdm_policy_hash";
    public static final String APPLIED_MDM_POLICY_HASH = "applied_mdm_policy_hash";

    /**
     * The persona and mdm policies have key names, but the old mdm policy has none.
     */
    public static final String PERSONA_POLICY_KEY = "persona_policy_key";
    public static final String MDM_POLICY_KEY = "mdm_policy_key";

    /**
     * KIOSK_POLICY_NAME and KIOSK_POLICY_VALUE form a name/value pair under the KIOSK_POLICY_PREFS
     * name.
     */
    public static final String KIOSK_POLICY_PREFS = "KIOSK_POLICY_PREFS";
    public static final String KIOSK_POLICY_NAME = "KIOSK_POLICY_NAME";
    public static final String KIOSK_POLICY_VALUE = "KIOSK_POLICY_VALUE";

    public static final String BROWSER_FULLSCREEN_MODE = "BROWSER_FULLSCREEN_MODE";

    public static final String SDK_AUTH_STATUS = "SDK_AUTH_STATUS";

    /**
     * KioskPolicy groups 25 camel-case keys. They include three path/version/package trios for the
     * kiosk user app, the kiosk app and the agent.
     */
    public static class KioskPolicy {
        /**
         * KIOSK_MODE_ENABLED begins with "is", which marks it as a flag. KIOSK_MODE_TYPE carries
         * no such prefix.
         */
        public static final String KIOSK_MODE_ENABLED ="isKioskModeEnabled";
        public static final String KIOSK_MODE_TYPE ="kioskModeType";
        public static final String BLOCK_MULTI_WINDOW ="blockMultiWindow";
        public static final String BLOCK_TASK_MANAGER ="blockTaskManager";
        public static final String HIDE_NAVIGATION_BAR ="hideNavigationBar";
        public static final String HIDE_STATUS_BAR ="hideStatusBar";
        public static final String HIDE_STATUS_BAR_EXPANSION ="hideStatusBarExpansion";
        public static final String HIDE_SYSTEM_BAR ="hideSystemBar";
        public static final String ENABLE_ADMIN_BYPASS ="enableAdminBypass";
        public static final String DISABLE_USB ="disableUSB";
        public static final String ADMIN_DEFINED_PASSCODE ="adminDefinedPasscode";
        /**
         * The user-app, kiosk-app and agent trios share one shape: a path, a version and a package
         * name. A change to one trio's naming should be mirrored in the others.
         */
        public static final String KIOSK_USER_APP_PATH ="kioskUserAppPath";
        public static final String KIOSK_USER_APP_VERSION ="kioskUserAppVersion";
        public static final String KIOSK_USER_APP_PACKAGE_NAME ="kioskUserAppPackageName";
        public static final String KIOSK_APP_PATH ="kioskAppPath";
        public static final String KIOSK_APP_VERSION ="kioskAppVersion";
        public static final String KIOSK_APP_PACKAGE_NAME ="kioskAppPackageName";
        public static final String AGENT_APK_PATH ="agentApkPath";
        public static final String AGENT_VERSION ="agentVersion";
        public static final String AGENT_PACKAGE_NAME ="agentPackageName";
        /**
         * Three pending-action flags cover disabling kiosk mode, enabling it and restarting the
         * device. Each is a separate key, so more than one can be set at once.
         */
        public static final String IS_DISABLE_KIOSK_MODE_ACTION_PENDING ="isDisableKioskModeActionPending";
        public static final String IS_ENABLE_KIOSK_MODE_ACTION_PENDING ="isEnableKioskModeActionPending";
        public static final String IS_RESTART_DEVICE_ACTION_PENDING ="isRestartDeviceActionPending";
        /**
         * AUTO_REBOOT_DEVICE_ENABLED and ADMIN_DISABLED_KIOSK are flags too. Their values start
         * with "is" while their field names do not.
         */
        public static final String AUTO_REBOOT_DEVICE_ENABLED ="isAutoRebootDeviceEnabled";
        public static final String ADMIN_DISABLED_KIOSK ="isAdminDisabledKioskMode";

    }

    /**
     * The underscore-joined docstore root matches SAVE_TO_DOCSTORE_ACTION and
     * IMPORT_FROM_DOCSTORE_ACTION.
     */
    public static final String CREATE_EMPTY_FILE_IN_DOCS_ACTION = "com.zalrenex.maas360.docstore_CREATE_EMPTY_FILE_IN_DOCSTORE";
    /**
     * These snake-case values differ from the camel-case SHOW_SAVE_BUTTON key, so the two
     * save-button settings are read from different keys.
     */
    public static final String ENABLE_SAVE_BUTTON = "show_save_button";
    public static final String ENABLE_SAVE_AS_BUTTON="show_save_as_button";
    public static final String CALLED_BY_DOCS="called_by_docs";

    /**
     * APP_ID is not final, so any code can assign a new string to it. Every reader then sees the
     * last assigned value instead of "appId".
     */
    public static String APP_ID="appId";

    /**
     * Each evaluation-time key pairs with one policy fingerprint: OLD_MDM and MDM with their
     * hashes, PERSONA with its CRC.
     */
    public static final String OLD_MDM_HASH_EVALUATION_TIME = "old_mdm_hash_evaluation_time";
    public static final String MDM_HASH_EVALUATION_TIME = "mdm_hash_evaluation_time";
    public static final String PERSONA_CRC_EVALUATION_TIME = "persona_crc_evaluation_time";
    public static final String SHOW_FAV_FILE_OPTION = "show_fav_file_option";
    /**
     * SECURE_VIEWER_FAV_ACTION uses the viewer package root like the other viewer actions.
     * IS_FAV_FILE's value "file_marked_fav" differs from its field name.
     */
    public static final String SECURE_VIEWER_FAV_ACTION = "com.zalrenex.maas360.android.secureviewer.MARK_FAV";
    public static final String IS_FAV_FILE = "file_marked_fav";
    public static final String DOCS_UNIQUE_URI = "unique_uri";

    /**
     * These package added/removed actions are not the same text as ACTION_PACKAGE_REMOVED further
     * down, which uses a control root.
     */
    public static final String MAAS_ACTION_PACKAGE_ADDED    = "com.zalrenex.maas360.PACKAGE_ADDED";
    public static final String MAAS_ACTION_PACKAGE_REMOVED  = "com.zalrenex.maas360.PACKAGE_REMOVED";
    public static final String IS_SDK_ACTIVATION_NEEDED = "IS_SDK_ACTIVATION_NEEDED";

    public static final String CALLING_APP_SDK_VERSION = "callingAppSdkVersion";
    /**
     * The value starts with "/", so it can be appended to a directory path that has no trailing
     * separator. Appending it to a path that already ends in "/" yields a double slash.
     */
    public static final String COPIED_LIBS_COMPLETE = "/copied_libs_complete";
    /**
     * A blank static final: the compiler requires the static block below to assign it exactly once
     * before class initialization ends.
     */
    public static final Set<String> SECURE_EDITOR_SUPPORTED_EXT;

    static {
        // The extensions are stored lower-case and without a dot, and HashSet lookups are
        // case-sensitive. For example, "pdf" is found, but "PDF" and ".pdf" are not, so callers
        // must normalise first.
        Set<String> tempSet = new HashSet<String>();
        tempSet.add("xls");
        tempSet.add("xlsx");
        tempSet.add("doc");
        tempSet.add("docx");
        tempSet.add("ppt");
        tempSet.add("pptx");
        tempSet.add("txt");
        tempSet.add("pdf");
        tempSet.add("csv");
        tempSet.add("rtf");
        tempSet.add("hwp");
        tempSet.add("asc");
        // The field is assigned after all twelve entries are added, so class initialization
        // publishes a complete set. The reference is final, but the HashSet itself can still be
        // modified through it.
        SECURE_EDITOR_SUPPORTED_EXT = tempSet;
    }

    /**
     * These install and error-dialog actions use a root without ".android", so
     * FIRST_PARTY_APPID_PREFIX does not match them.
     */
    public static final String MAAS360_REMOVE_CORP_CONTROL="com.zalrenex.maas360.MAAS360_REMOVE_CORP_CONTROL";
    public static final String INSTALL_FIRST_PARTY_APP_ACTION="com.zalrenex.maas360.INSTALL_FIRST_PARTY_APP";
    public static final String SHOW_ERROR_DIALOG_INTENT="com.zalrenex.maas360.MAAS360_SHOW_ERROR_DIALOG_INTENT";
    public static final String CONTAINER_CERT_PINNING_ERROR="CONTAINER_CERT_PINNING_ERROR";
    public static final String INSTALL_ACTIVITY_APP_IDENTIFIER="INSTALL_ACTIVITY_APP_IDENTIFIER";
    /**
     * The install-activity ids run 1 to 6 with no 0. An int left at its default of 0 matches none
     * of them.
     */
    public static final int INSTALL_APP_ACTIVITY_DOCS_ID= 1;
    public static final int INSTALL_APP_ACTIVITY_VIEWER_ID= 2;
    public static final int INSTALL_APP_ACTIVITY_EDITOR_ID= 3;
    public static final int INSTALL_APP_ACTIVITY_PIM_ID= 4;
    public static final int INSTALL_APP_ACTIVITY_BROWSER_ID= 5;
    public static final int INSTALL_APP_ACTIVITY_CHAT_ID= 6;

    /**
     * Both PIM completion actions share the PIM package root.
     */
    public static final String ACTION_EXCHANGE_ACCOUNT_OBSERVER_DELETION_COMPLETED = "com.zalrenex.maas360.android.pim.ACCOUNT_OBSERVER_DELETION_DONE";
    public static final String ACTION_CALENDAR_ALERT_SERVICE_COMPLETED = "com.zalrenex.maas360.android.pim.CALENDAR_ALERT_SERVICE_DONE";

    public static final String PRIMARY_BITMASK_FROM_EMAIL = "PRIMARY_BITMASK_FROM_EMAIL";

    /**
     * This is a third docstore authority. It is not the raw or plain one above with a suffix: the
     * provider segment itself differs.
     */
    public static final String MAAS_DOCSTORE_PROVIDER_FIRST_PARTY_AUTHORITY = "com.zalrenex.maas360.android.docstore.contentproviders.docsfirstpartyfileprovider";
    public static final String LAUNCHED_FROM_FIRST_PARTY_APP = "LAUNCHED_FROM_FIRST_PARTY_APP";

    /**
     * Value 2 does not collide with the platform's Activity result codes: RESULT_OK is -1,
     * RESULT_CANCELED is 0 and RESULT_FIRST_USER is 1.
     */
    public static final int AUTH_FAILED_RESULT_CODE = 2;

    /**
     * There is one startup-data key per companion app, plus GENERIC_REMOTE_CONTROL_DATA.
     * START_UP_DATA_KEY and START_UP_DATA_VALUE below name a key/value pair.
     */
    public static final String PIM_START_UP_DATA = "PIM_START_UP_DATA";
    public static final String DOCS_START_UP_DATA = "DOCS_START_UP_DATA";
    public static final String BROWSER_START_UP_DATA = "BROWSER_START_UP_DATA";
    public static final String CHAT_START_UP_DATA = "CHAT_START_UP_DATA";
    public static final String GENERIC_REMOTE_CONTROL_DATA = "GENERIC_REMOTE_CONTROL_DATA";

    public static final String APP_DB_KEY = "APP_DB_KEY";
    public static final String MAAS_APP_LOG_LEVEL = "MAAS_APP_LOG_LEVEL";

    public static final String START_UP_DATA_KEY = "START_UP_DATA_KEY";
    public static final String START_UP_DATA_VALUE = "START_UP_DATA_VALUE";

    public static final String UPDATE_LOG_LEVEL = "com.zalrenex.maas360.android.UPDATE_LOG_LEVEL";

    /**
     * The four AUTH_ keys are upper-case names. AUTH_USER_GROUPS_BITS is distinct from
     * AUTH_GROUPS.
     */
    public static final String AUTH_GROUPS = "AUTH_GROUPS";
    public static final String AUTH_USER_GROUPS_BITS = "AUTH_USER_GROUPS_BITS";
    public static final String AUTH_ENTITLEMENTS = "AUTH_ENTITLEMENTS";
    public static final String AUTH_STORE_DATA = "AUTH_STORE_DATA";

    public static final String CONTENT_URI_PREFIX = "content://";

    public static final String SHARED_CLIPBOARD_PROVIDER_AUTHORITY = "com.zalrenex.maas360.android.clipboard";
    /**
     * The URI equals CONTENT_URI_PREFIX + SHARED_CLIPBOARD_PROVIDER_AUTHORITY + "/", but it is
     * written out in full. A change to the authority must be copied here by hand.
     */
    public static final String SHARED_CLIPBOARD_PROVIDER_CONTENT_URI = "content://com.zalrenex.maas360.android.clipboard/";
    public static final String SHARED_CLIPBOARD_CONTENT_KEY = "clipText";

    public static final String DOCS_500_UPGRADE = "DOCS_500_UPGRADE";
    public static final String DOCS_510_UPGRADE = "DOCS_510_UPGRADE";

    public static final String DOCUMENT_SETTINGS_UPLOAD_ON_WIFI = "DOCUMENT_SETTINGS_UPLOAD_ON_WIFI";

    /**
     * These are plain file names with a .txt extension and no directory part.
     */
    public static final String CRASH_TRACES_LOGS = "crash_stack_traces.txt";
    public static final String RUNNING_STACK_TRACES = "running_stack_traces.txt";
    public static final String DATA_LOGS = "data_logs.txt";

    public static final String ACTION_WHATS_NEW = "com.zalrenex.maas360.android.control.WHATS_NEW_ACTIVITY";
    public static final String MAAS_AGENT_ENROLLED_BROADCAST_ACTION = "com.zalrenex.maas360.android.MAAS360_ACTIVATED";
    /**
     * The SENDTO action uses an email root that lacks ".android", unlike the PIM package name.
     */
    public static final String SECURE_MAIL_SENDTO_ACTION = "com.zalrenex.maas360.email.intent.action.SENDTO";

    /**
     * SHARED_LIBRARY_NAME and SHARED_LIBRARY_SHA1 name the parts of a SHARED_LIBRARY_DATA entry.
     */
    public static final String SHARED_LIBRARY_DATA = "SHARED_LIBRARY_DATA";
    public static final String SHARED_LIBRARY_NAME = "SHARED_LIBRARY_NAME";
    public static final String SHARED_LIBRARY_SHA1 = "SHARED_LIBRARY_SHA1";

    public static final String WRAPPING_ENC_KEY_PROVIDER_AUTHORITY = "com.zalrenex.maas360.android.sdk.keys";
    public static final String WRAPPING_ENC_KEY_PROVIDER_CONTENT_URI = "content://com.zalrenex.maas360.android.sdk.keys/";
    public static final String WRAPPING_ENC_KEY = "key";
    public static final String ENCRYPTION_INFO_BYTE_STREAM = "ENCRYPTION_INFO_BYTE_STREAM";

    /**
     * The delegator action uses the control root. The two container delegator keys are lower
     * snake-case.
     */
    public static final String OPEN_IN_READ_MODE = "OPEN_IN_READ_MODE";
    public static final String DELEGATOR_LAUNCHER_ACTIVITY_ACTION = "com.zalrenex.maas360.android.control.START_DELEGATOR_LAUNCHER";
    public static final String CONTAINER_DELEGATOR_KEY = "container_key";
    public static final String CONTAINER_DELEGATOR_SIGNIN_KEY = "container_signin";

    /**
     * The four values combine a shared base with two optional suffixes: an "s" for the HTTPS form
     * and "fs" for full screen. Together they give all four combinations.
     */
    public static final String SECURE_BROWSER = "maas360browser";
    public static final String SECURE_BROWSER_HTTPS = "maas360browsers";
    public static final String SECURE_BROWSER_FULLSCREEN = "maas360browserfs";
    public static final String SECURE_BROWSER_HTTPS_FULLSCREEN = "maas360browsersfs";

    /**
     * The test SDK app id begins with FIRST_PARTY_APPID_PREFIX.
     */
    public static final String SDK_TEST_APP_ID = "com.zalrenex.maas360.android.testappsdk";
    /**
     * Every package name in this class that starts with "com.zalrenex.maas360.android" shares
     * this prefix. That includes the test SDK app id just above, so a prefix match alone does not
     * single out one app.
     */
    public static final String FIRST_PARTY_APPID_PREFIX = "com.zalrenex.maas360.android";

    public static final String CONTAINS_VIEW_EDIT_EXTERNAL_APPS = "CONTAINS_VIEW_EDIT_EXTERNAL_APPS";
    public static final String ORIGINAL_INTENT_DATA = "ORIGINAL_INTENT_DATA";
    /**
     * NOT_A_VALID_APP, VALID_APP_NO_KEY, EMPTY_SECURE_DB_KEY and SECURE_DB_KEY_NOT_READY are lower
     * snake-case, while SECURE_DB_KEY is upper-case. Comparing a result against one never matches
     * the other.
     */
    public static final String NOT_A_VALID_APP = "not_valid_app";
    public static final String VALID_APP_NO_KEY = "valid_app_no_key";
    public static final String SECURE_DB_KEY = "SECURE_DB_KEY";

    public static final String SECURE_CHAT_USERNAME = "SECURE_CHAT_USERNAME";
    public static final String SECURE_CHAT_DOMAIN = "SECURE_CHAT_DOMAIN";
    /**
     * The two chat startup entries differ only in their trailing digit, 0 or 1.
     */
    public static final String SECURE_CHAT_STARTUP_DATA_0 = "SECURE_CHAT_STARTUP_DATA_0";
    public static final String SECURE_CHAT_STARTUP_DATA_1 = "SECURE_CHAT_STARTUP_DATA_1";
    public static final String EMPTY_SECURE_DB_KEY = "empty_secure_db_key";
    public static final String SECURE_DB_KEY_NOT_READY = "secure_db_key_not_ready";

    /**
     * App status values are upper-case words. A comparison with "allow" or "Allow" does not match.
     */
    public static final String APP_STATUS_ALLOW = "ALLOW";
    public static final String APP_STATUS_BLOCK = "BLOCK";
    public static final String APP_STATUS_SOFT_BLOCK = "SOFT_BLOCK";
    public static final String APP_STATUS_EMERGENCY_BLOCK = "EMERGENCY_BLOCK";

    /**
     * 3 * 86,400,000 = 259,200,000 milliseconds, computed as a long.
     */
    public static final long THREE_DAYS_IN_MILLIS = 3 * ONE_DAY_IN_MILLIS;
    public static final long ONE_HOUR_IN_MILLIS = AlarmManager.INTERVAL_HOUR;
    /**
     * This value is in days, not milliseconds. 28 * ONE_DAY_IN_MILLIS = 2,419,200,000, which is
     * above Integer.MAX_VALUE (2,147,483,647), so the product must stay long.
     */
    public static final int FULL_REFRESH_INTERVAL_IN_DAYS = 28;
    /**
     * ONE_HOUR is a count of 1, not a duration. The duration in milliseconds is
     * ONE_HOUR_IN_MILLIS, 3,600,000.
     */
    public static final int ONE_HOUR = 1;
    /**
     * 30 * 86,400,000 = 2,592,000,000, which fits only because ONE_DAY_IN_MILLIS is a long. The
     * same product in int literals would overflow.
     */
    public static final long THIRTY_DAYS_IN_MILLIS = 30 * ONE_DAY_IN_MILLIS;
    /**
     * 7 days is 604,800,000 milliseconds and 6 days is 518,400,000.
     */
    public static final long SEVEN_DAYS_IN_MILLIS = 7 * ONE_DAY_IN_MILLIS;
    public static final long SIX_DAYS_IN_MILLIS = 6 * ONE_DAY_IN_MILLIS;
    public static final String PERSONA_POLICY_LAST_UPDATE_TIME = "policy.marker";
    /**
     * GET_FILES_FROM_DOCS follows the underscore-joined docstore root pattern.
     */
    public static final String GET_FILES_FROM_DOCS = "com.zalrenex.maas360.docstore_GET_FILES";
    public static final String FROM_SDK_APP = "from_sdk_app";
    /**
     * PACKAGE_UPDATED_ACTION holds the same string as ACTION_INSTALL_COMPLETE, so a receiver
     * matching one action also receives broadcasts sent under the other.
     */
    public static final String PACKAGE_UPDATED_ACTION = "com.zalrenex.maas360.android.control.PACKAGE_INFO_UPDATED";
    public static final String ACTION_COUNTER_RESET = "com.zalrenex.maas360.android.control.ACTION_COUNTER_RESET";

    public static final String BRANDABLE_ICONS_UPDATED = "com.zalrenex.maas360.android.control.BRANDABLE_ICONS_UPDATED";
    public static final String IS_PACKAGE_REMOVED = "IS_PACKAGE_REMOVED";
    /**
     * LOG_FILE_NAME_LIST, FILE_NAME_LIST and FILE_NAMES are three separate keys, so a list stored
     * under one is not found under another.
     */
    public static final String LOG_FILE_NAME_LIST = "logfilenamelist";
    public static final String FILE_NAME_LIST = "filenamelist";
    public static final String FILE_NAMES="fileNames";
    /**
     * ACTION_INSTALL_COMPLETE's value is identical to PACKAGE_UPDATED_ACTION's.
     */
    public static final String ACTION_INSTALL_COMPLETE = "com.zalrenex.maas360.android.control.PACKAGE_INFO_UPDATED";
    /**
     * ACTION_PACKAGE_REMOVED differs from MAAS_ACTION_PACKAGE_REMOVED and from the platform's own
     * package-removed action name.
     */
    public static final String ACTION_PACKAGE_REMOVED = "com.zalrenex.maas360.android.control.PACKAGE_REMOVED";
    public static final String APP_NAME = "appName";

    /*MaaS360 VPN related constants*/
    public static final String MAAS360_VPN_AUTHORITY = "com.zalrenex.maas360.android.control.dao.provider.maas360vpncontentprovider";
    /**
     * GET_INFO is a lower-case word. DATA_KEY and DATA_VALUE name a key/value pair, and VPN_EKEY
     * and VPN_IV name two separate entries.
     */
    public static final String GET_INFO = "getinfo";
    public static final String DATA_KEY = "DATA_KEY";
    public static final String DATA_VALUE = "DATA_VALUE";
    public static final String VPN_EKEY = "VPN_EKEY";
    public static final String VPN_IV = "VPN_IV";

    public static final String MAAS360_VPN_PACKAGE_NAME = "com.zalrenex.maas360.android.maas360vpn";

    /**
     * Each placeholder is literal text wrapped in percent signs. "%user%" is not a substring of
     * "%username%", because "name" follows "user" there, so replacing one never alters the other.
     */
    public static final String EMAIL_PLACE_HOLDER = "%email%";
    public static final String DOMAIN_PLACE_HOLDER = "%domain%";
    public static final String USER_PLACE_HOLDER = "%user%";
    public static final String USERNAME_PLACE_HOLDER = "%username%";
    public static final String UPN_PLACE_HOLDER = "%upn%";
    public static final String DEVICEID_PLACE_HOLDER = "%deviceid%";
    /**
     * The browser user-agent placeholder text is "%standard%", not a name derived from its field.
     */
    public static final String BROWSER_USER_AGENT_PLACE_HOLDER = "%standard%";
    /**
     * The protocol version is the String "5", so it is compared as text, not as a number.
     */
    public static final String MEG_PROTOCOL_VERSION = "5";
    /**
     * The policy types are 1 and 2 with no 0, so an unset int matches neither.
     */
    public static final int POLICY_TYPE_AFW = 1;
    public static final int POLICY_TYPE_MDM = 2;

    /**
     * EMAIL_TYPE ordinals are NO_EMAIL 0, SECURE_EMAIL 1 and ALL 2. Reordering the values changes
     * ordinal() and compareTo results.
     */
    public enum EMAIL_TYPE {
        NO_EMAIL, SECURE_EMAIL, ALL
    }

    /**
     * SecureChatContract is a nested holder. Its own CONTENT_PREFIX duplicates the outer
     * CONTENT_URI_PREFIX.
     */
    public static class SecureChatContract {
        public static final String CHAT_USER_ID = "CHAT_USER_ID";
        public static final String CHAT_INTENT_ACTION = "com.zalrenex.maas360.android.securechat.NEW_CONVERSATION";
        public static final String CHAT_USER_NAME = "CHAT_USER_NAME";
        public static final String CONTENT_PREFIX = "content://";
        public static final String AUTHORITY = "com.zalrenex.maas360.providers.securechat";
        public static final String PRESENCE = "presence";
        public static final Uri PRESENCE_CONTENT_URI = Uri.parse(SecureChatContract.CONTENT_PREFIX + SecureChatContract.AUTHORITY + "/"
                + SecureChatContract.PRESENCE);

        /**
         * Presence values are capitalized words. A match on "online" instead of "Online" fails.
         */
        public static final String PRESENCE_AWAY     = "Away";
        public static final String PRESENCE_ONLINE   = "Online";
        public static final String PRESENCE_OFFLINE  = "Offline";
        public static final String PRESENCE_BUSY     = "Busy";
        public static final String PRESENCE_NONE     = "None";
    }

    /**
     * These strings are the names the Java security APIs use: RSA as a key algorithm, SHA1withRSA
     * as a signature algorithm, X.509 as a certificate type, PKCS12 as a keystore type, and BC as
     * a provider name.
     */
    public static final String BC = "BC";
    public static final String RSA = "RSA";
    public static final String SHA1withRSA = "SHA1withRSA";
    public static final String X509 = "X.509";
    public static final String PKCS12 = "PKCS12";

	/**
	 * Ordinals follow declaration order: NOT_CHECKED 0, ACCESSIBLE 1, INACCESSIBLE 2. Inserting or
	 * reordering values changes ordinal() and compareTo.
	 */
	public enum ApiAccessibilityState {
		/**
		 * An undetermined state: app data resides in an FBE user profile and hence not
		 * accessible; access state check not performed yet.
		 */
		NOT_CHECKED,

		/**
		 * State where app data can be accessed or, more commonly, simply assumed to be
		 * accessible.
		 */
		ACCESSIBLE,

		/**
		 * State where access to this app's data API is either constrained (FBE user
		 * profile) or not feasible yet(initialization pending).
		 */
		INACCESSIBLE;
	}

	/**
	 * With SOURCE retention the compiler discards these annotations, so they never reach the class
	 * file and cannot be read by reflection. They also declare no members.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface TOKEN_CACHE_QUERIES {}

	@Retention(RetentionPolicy.SOURCE)
	public @interface ADAL_SERVICES {}

	@Retention(RetentionPolicy.SOURCE)
	public @interface ADAL_API_VERSION {}

	/**
	 * Fields in an interface are implicitly public static final. The operation codes are all
	 * distinct, so a switch can use them as labels.
	 */
	public interface AdalConstants {
        int GET_SINGLE_ITEM     = 0;
        int GET_ALL_ITEMS       = 1;
        int UPDATE_SINGLE_ITEM  = 12;
        int REMOVE_SINGLE_ITEM  = 3;
        int REMOVE_ALL          = 4;

        /**
         * These service and product-area names are case-sensitive literals such as "MyFiles" and
         * "RootSite".
         */
        String ONE_DRIVE        = "MyFiles";
        String SHARE_POINT      = "RootSite";

        String MAIL             = "Mail";
        String CALENDAR         = "Calendar";
        String CONTACTS         = "Contacts";

	/**
	 * ADAL_QUERY, ADAL_PROVIDER and SIGNED_IN_USER are separate keys despite the varied
	 * indentation.
	 */
	String ADAL_QUERY       = "param";
        String ADAL_PROVIDER    = "adalTokenProvider";
        String SIGNED_IN_USER   = "signedInUser";

        /**
         * The API versions are strings such as "v1.0", compared as text, not parsed as numbers.
         */
        String API_VERSION_V1 	= "v1.0";
        String API_VERSION_V2 	= "v2.0";
        /**
         * This action's root lacks ".android", so FIRST_PARTY_APPID_PREFIX does not match it.
         */
        String ADAL_USER_REMOVED = "com.zalrenex.maas360.ADAL_USER_REMOVED";
    }

	/**
	 * The "_id" column follows the platform convention that cursor adapters expect. _key and
	 * _token name the two data columns of each cache row.
	 */
	public interface AdalCacheContract {
		String COLUMN_ID    = "_id";
		String COLUMN_KEY   = "_key";
		String COLUMN_TOKEN = "_token";
	}
}
