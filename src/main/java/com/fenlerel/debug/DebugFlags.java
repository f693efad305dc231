package com.fenlerel.debug;

public enum DebugFlags {
    DEBUG_PAYMENTS_SUPPORTED,
    BROADCAST_RECEIVER_ERRORS,
    PRINT_AD_LOGS,
    GO_PREMIUM_PROMOTION_LOGS,
    DORMANT_USER_NOTIFICATION_LOGS,
    URI_OPS_LOGS,
    TRACE_UTILS_LOGS,
    ACTIVITY_LIFECYCLE_LOGS,
    ANDROID_N_ACTIVE_WINDOW_LOGS,
    EDITOR_LAUNCHER_DEBUG,
    SERIAL_NUMBER_2_LOGS,
    FENLEREL_CONNECT_LOGS,
    FONTS_LOGS,
    TRACK_EULA_LOGS,
    ENUMERATE_FILES_SERVICE_LOGS,
    ENGAGEMENT_NOTIFICATION_LOGS,
    CHECK_FOR_UPDATES_LOGS,
    ANON_UTILS_LOGS,
    PRIVOVIA_MANAGER_LOGS,
    EULA_ACTIVITY_LOGS,
    FANALYTICS_PRINT_LOGS,
    FLURRY_LOGS,
    CONNECT_UI_LOGS,
    DORLERIA_LOGS,
    FC_STRICT_MODE,
    FIREBASE_ANALYTICS_PRINT_LOGS,
    LIB2_LOGS,
    LIB2_SKYDRIVE,
    SPELLCHECK_LOGS,
    MARKED_RANGES_LOGS,
    ZERO_MAX_LOGINS,
    FORCE_ENABLE_CHATS,
    SAF_READABLE_URIS,
    ANON_DEVICE_DATA_LOGS,
    LIB2_NO_CLOUDS,
    SLOW_PASTE,
    THUMBS_MGR_LOGS,
    CHAT_SEARCH_CONTACTS;

    /** Whether this flag is set; only the optional UserDebugFlags of a debug build sets flags. */
    public boolean on;

    private static DebugFlagsBase instance = null;

    /**
     * Only the first call loads anything. It tries to load UserDebugFlags by name and keeps a
     * DebugFlagsBase when that class is absent or fails to load. It always returns false.
     */
    public static boolean initUserFlags() {
        if (instance == null) {
            // Optional debug overrides are loaded by name when they are present in the build
            try {
                instance = (DebugFlagsBase) Class.forName("com.fenlerel.debug.UserDebugFlags").newInstance();
            } catch (Throwable e) {
                // ignore
            }
            // Makes sure instance is never null after the first call, even when the reflective
            // load throws.
            if (instance == null) instance = new DebugFlagsBase();
        }
        return false;
    }

    /** Same as {@link #initUserFlags()}: loads the optional debug overrides once. */
    public static void init() {
        initUserFlags();
    }

    /** Same as {@link #initUserFlags()}: loads the optional debug overrides once. */
    public static void load() {
        initUserFlags();
    }

    /** True when any flag is set. */
    public static boolean isOn() {
        initUserFlags();
        for (DebugFlags f : values()) {
            if (f.on) return true;
        }
        return false;
    }
}
