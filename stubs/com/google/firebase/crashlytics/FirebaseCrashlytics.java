// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no registry
// here serves. Nothing is sent anywhere: custom keys are kept in memory for the next report and
// recorded exceptions and log lines go to the Android log.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> keys = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private volatile String userId;
    private volatile boolean collectionEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        keys.put(key, value);
    }

    public void setCustomKey(String key, boolean value) {
        keys.put(key, String.valueOf(value));
    }

    public void setCustomKey(String key, int value) {
        keys.put(key, String.valueOf(value));
    }

    public void setCustomKey(String key, long value) {
        keys.put(key, String.valueOf(value));
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void log(String message) {
        if (collectionEnabled) Log.i(TAG, message);
    }

    public void recordException(Throwable t) {
        if (collectionEnabled) Log.w(TAG, "non-fatal (user " + userId + ", keys " + keys + ")", t);
    }

    /** The keys set so far, for the error report. */
    public Map<String, String> getCustomKeys() {
        synchronized (keys) {
            return new LinkedHashMap<>(keys);
        }
    }
}
