/*
 * Gathers shared constants: key and group names for stored device, profile, Firebase,
 * collaboration and in-app purchase values, plus a few defaults. The eight names also found in
 * ConstantsKt hold identical strings, so code using either class addresses the same entries.
 */
package com.fenlerel.connect.common.util;

public class Constants {
    public static final int FORCE_UPDATE = -1;
    /**
     * Default normalized language, in the same form as the LANG header example in ApiHeaders.
     */
    public static final String LANG_NORM_DEFAULT = "en_US";
    public static final String COUNTRY_UNKNOWN = "zz";

    public static final String ENABLE_OS_SYNC_IN_FC = "EnableOSSyncInFC";
    public static final String ENABLE_FC_SYNC_IN_OS = "EnableFCSyncInOS";

    public static final String COLLABORATION_PREFERENCES = "CollaborationPreferences";
    public static final String IS_COLLABORATION_ENABLED = "isCollaborationEnabled";

    public static final String DEVICE_APPS_UPDATED_PREFKEY = "DeviceAppsUpdated";
    public static final String DEVICE_LAST_PREMIUM_INAPP_ITEM = "LastInAppItem";
    public static final String DEVICE_LAST_LICENSE_PREKEY = "LastLicense";
    /**
     * This holds "AccountId", while ApiHeaders.ACCOUNT_ID holds "account", so the two cannot be
     * swapped for each other.
     */
    public static final String ACCOUNT_ID = "AccountId";

    public static final String DEVICE_ID_REGISTRATION_PREFSNAME = "DeviceIdRegistration";
    public static final String DEVICE_ID_PREFKEY = "DeviceId";

    public static final String DEVICE_PROFILE_PREFERENCES = "DeviceProfilePreferences";
    public static final String DEVICE_PROFILE_UPDATED_PREFKEY = "DeviceProfileUpdated";
    public static final String DEVICE_PROFILE_PING_PREFKEY = "DeviceProfilePing";
    public static final String DEVICE_PROFILE_INFO = "DeviceProfileInfo";

    public static final String FIREBASE_MESSAGES_SENDER_ID = "FirebaseMessagesSenderId";
    public static final String FIREBASE_MESSAGES_TOKEN = "FirebaseMessagesToken";
    public static final String FIREBASE_PREFERENCES = "FirebasePreferences";
    public static final String FIREBASE_LAST_SENT_TOKEN = "FirebaseLastSentToken";

    public static final String NOTIFICATION_APP_NAME = "notification";

    // INAPP
    public static final String USER_PREMIUM_INAPP_ITEM = "InAppItem";
    /**
     * Unlike the capitalized keys above, these three are camelCase names.
     */
    public static final String USER_PREMIUM_INAPP_ORDER_ID = "orderId";
    public static final String USER_PREMIUM_INAPP_PURCHASE_TOKEN = "purchaseToken";
    public static final String USER_PREMIUM_INAPP_PURCHASE_TIME = "purchaseTime";
    public static final String EXCEL_SETTINGS = "excel_settings";

    /**
     * Matches the start of the PUSH_TOKEN example value in ApiHeaders.
     */
    public static final String FAKE_DEVICE_ID_PREFIX = "msc://";
}
