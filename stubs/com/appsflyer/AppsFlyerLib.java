/*
 * Stand-in for com.appsflyer.AppsFlyerLib (AppsFlyer SDK, not served here). There is no attribution
 * service: start() reports to the conversion listener that conversion data is not available, and
 * logged events are only written to the Android log. The AppsFlyer id is made once per process.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerConversionListener listener;
    private boolean debugLog;
    private String uid;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean on) {
        debugLog = on;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        listener = conversionListener;
        return this;
    }

    public void setCollectOaid(boolean collect) {
    }

    public void start(Context context) {
        AppsFlyerConversionListener l = listener;
        if (l != null) {
            l.onConversionDataFail("AppsFlyer is not available in this build");
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (debugLog) {
            Log.d(TAG, eventName + " " + eventValues);
        }
    }

    public synchronized String getAppsFlyerUID(Context context) {
        if (uid == null) {
            uid = UUID.randomUUID().toString();
        }
        return uid;
    }
}
