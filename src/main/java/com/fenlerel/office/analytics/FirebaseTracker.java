/*
 * Holds one process-wide FirebaseAnalytics instance and hands it to each new FirebaseEvent. init
 * must run first: until it succeeds the static field stays null, and createEvent passes that null
 * along. init is synchronized and creates the instance only when tracking is enabled and none
 * exists yet, so repeated calls set the user properties once.
 */
package com.fenlerel.office.analytics;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import app.core2.BaseApplication;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.settings.flags.FeatureFlags;

public final class FirebaseTracker {
    private static FirebaseAnalytics firebase;

    public static final boolean logsEnabled = DebugFlags.FIREBASE_ANALYTICS_PRINT_LOGS.initUserFlags();

    public static String tag = "FireBaseAnalytics";

    public static FirebaseEvent createEvent(String eventName) {
        return new FirebaseEvent(eventName, firebase);
    }

    public synchronized static void init() {
        if (FeatureFlags.isTrackingEnabled(false) && firebase == null) {
            Context context = BaseApplication.get();
            firebase = FirebaseAnalytics.getInstance(context);
            firebase.setUserProperty("preloaded", DialogUtils.isPreloaded() ? "yes" : "no");
            firebase.setUserProperty("channel", FeatureFlags.getEndpoint());
        }
    }
}
