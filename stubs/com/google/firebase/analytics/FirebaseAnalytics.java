// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase is not served here).
// Events, user properties and the user id are kept in memory and written to the Android log;
// nothing leaves the device. Listeners (tests, the debug panel) can read what was logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final Map<String, String> userProperties = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private volatile String userId;
    private volatile boolean collectionEnabled = true;
    private String appInstanceId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) return;
        String line = name + " " + (params == null ? "{}" : params.toString());
        events.add(line);
        Log.d(TAG, line);
    }

    /** The app instance id: made once per process, as Firebase makes one per installation. */
    public com.google.android.gms.tasks.Task<String> getAppInstanceId() {
        synchronized (this) {
            if (appInstanceId == null) appInstanceId = java.util.UUID.randomUUID().toString().replace("-", "");
            return com.google.android.gms.tasks.Tasks.forResult(appInstanceId);
        }
    }

    public String getUserId() {
        return userId;
    }

    public Map<String, String> getUserProperties() {
        synchronized (userProperties) {
            return new LinkedHashMap<>(userProperties);
        }
    }

    /** The events logged so far, as "name params". */
    public List<String> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
