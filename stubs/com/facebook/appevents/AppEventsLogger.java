/*
 * Stand-in for the Facebook SDK's app events logger (com.facebook.android:facebook-core), which
 * this build does not include. Events go to the log only; nothing is sent anywhere.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i("AppEvents", eventName + " " + (parameters == null ? "{}" : parameters.toString()));
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }
}
