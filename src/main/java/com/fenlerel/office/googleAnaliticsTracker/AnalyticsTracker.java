package com.fenlerel.office.googleAnaliticsTracker;

import app.analytics.events.Analytics;

/**
 * The old category/action/label event API; the events go to the app's analytics
 * (app.analytics.events.Analytics) as an event named after the category.
 */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    /** Sets up the analytics backend unless it is already set up. */
    public static void init() {
        if (!Analytics.initialized)
            Analytics.initFirebase();
    }

    public static void trackEvent(String category, String action, String label) {
        Analytics.logParams(category, "action", action, "label", label);
    }

    public static void sendEvent(String category, String action, String label) {
        trackEvent(category, action, label);
    }
}
