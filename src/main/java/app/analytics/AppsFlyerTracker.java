/*
 * Sets up the AppsFlyer SDK once the EULA is accepted and routes its attribution callbacks into
 * Firebase events and TagManager values. initAppsFlyer registers a listener. On conversion
 * success, that listener logs each attribute, builds an event, saves four attribution fields into
 * the "AppsFlyer" preferences and then calls sendStoredAttributionData, which reads those same
 * keys back and pushes them to TagManager. Sending of every Firebase event here is gated by the
 * EnableAppsFlyerEvents tag. getOaid is a separate worker-thread helper that fetches an OAID by
 * reflection on Huawei builds.
 */
package app.analytics;

import android.content.SharedPreferences;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.monetization.HuaweiNotificationUtils;

import app.about.utils.StringUtils;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.core2.BaseApplication;
import app.eula.EulaUtils;
import app.logging.Logger2;
import prefs.sync.PrefsUtil;
import app.tags.TagManager;

import java.lang.reflect.Method;
import java.util.Map;

public class AppsFlyerTracker {
    /**
     * Opened once at class load and shared by the success callback, which writes to it, and
     * sendStoredAttributionData, which reads from it.
     */
    public static SharedPreferences prefs = PrefsUtil.getPrefs("AppsFlyer");

    /**
     * Pushes whatever the last conversion callback stored; a key never written yields null. Note
     * that af_status and af_keywords keep their names, while media_source and campaign gain an af_
     * prefix on the TagManager side.
     */
    public static void sendStoredAttributionData() {
        String af_status = prefs.getString("af_status", null);
        TagManager.pushString("af_status", af_status);

        String media_source = prefs.getString("media_source", null);
        TagManager.pushString("af_media_source", media_source);

        String campaign = prefs.getString("campaign", null);
        TagManager.pushString("af_campaign", campaign);

        String af_keywords = prefs.getString("af_keywords", null);
        TagManager.pushString("af_keywords", af_keywords);
    }

    public static String getAppsFlyerUid() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(BaseApplication.get());
    }

    @Nullable
    @WorkerThread
    public static String getOaid() {
        // Returns null when Debug.check does not accept that the caller is off the main thread, so
        // the reflective call below never runs on the UI thread.
        if (!Debug.check(Looper.getMainLooper().getThread() != Thread.currentThread())) {
            return null;
        }

        if (!HuaweiNotificationUtils.HUAWEI_BUILD) {
            return null;
        }

        // Reflection avoids a compile-time dependency on the Huawei ads class; getOaid must be
        // static because invoke gets a null receiver. A missing class, a missing method or a
        // failing call is logged, and null is returned.
        try {
            Class<?> cls = Class.forName("com.fenlerel.ads.HuaweiAdsUtils");
            Method getOaidMethod = cls.getMethod("getOaid");
            return (String) getOaidMethod.invoke(null);
        } catch (Throwable t) {
            Debug.logException(t);
            return null;
        }
    }

    public static void initAppsFlyer() {
        // Without an accepted EULA the SDK is never initialised, so no callbacks fire and nothing
        // is stored.
        if (!EulaUtils.isAccepted()) {
            return;
        }

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                Logger2.log(-1, "AppsFlyer", "onConversionDataSuccess");
                FirebaseEvent firebaseEvent = Analytics.newEvent("apps_flyer_install_conversion");

                for (String attrName : map.keySet()) {
                    Object attrObject = map.get(attrName);
                    // String.valueOf turns a null value into the text "null", so the event still
                    // gets a parameter for that key.
                    String attrValue = String.valueOf(attrObject);

                    Logger2.log(-1, "AppsFlyer", String.format("attribute: %s = (%s) %s", attrName,
                            attrObject == null ? "null" : attrObject.getClass().getSimpleName(), attrValue));
                    // Names are cut to 40 characters and values to 100, so long attribution
                    // strings still fit the event parameters.
                    firebaseEvent.putParam(StringUtils.truncate(attrName, 40), StringUtils.truncate(attrValue, 100));
                }

                // Only a real Boolean TRUE counts; a string "true" under is_first_launch would not
                // send the event.
                if (TagManager.getBooleanOrDefault("EnableAppsFlyerEvents", false)
                        && Boolean.TRUE.equals(map.get("is_first_launch"))) {
                    firebaseEvent.send();
                }

                // An absent key is stored as the text "null" rather than removed, and that text is
                // what sendStoredAttributionData then pushes.
                PrefsUtil.putString3(prefs,
                        "af_status", String.valueOf(map.get("af_status")));
                PrefsUtil.putString3(prefs,
                        "media_source", String.valueOf(map.get("media_source")));
                PrefsUtil.putString3(prefs,
                        "campaign", String.valueOf(map.get("campaign")));
                PrefsUtil.putString3(prefs,
                        "af_keywords", String.valueOf(map.get("af_keywords")));

                sendStoredAttributionData();
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Logger2.log(-1, "AppsFlyer", "error getting conversion data: " + errorMessage);
                if (TagManager.getBooleanOrDefault("EnableAppsFlyerEvents", false)) {
                    FirebaseEvent firebaseEvent = Analytics.newEvent("apps_flyer_install_conversion_failure");
                    firebaseEvent.putParam("errorMessage", StringUtils.truncate(errorMessage, 100));
                    firebaseEvent.send();
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                Logger2.log(-1, "AppsFlyer", "onAppOpenAttribution");
                FirebaseEvent firebaseEvent = Analytics.newEvent("apps_flyer_app_open_attribution");

                for (String attrName : map.keySet()) {
                    String attrValue = map.get(attrName);

                    Logger2.log(-1, "AppsFlyer",
                            "attribute: " + attrName + " = " + attrValue);
                    firebaseEvent.putParam(StringUtils.truncate(attrName, 40), StringUtils.truncate(attrValue, 100));
                }

                if (TagManager.getBooleanOrDefault("EnableAppsFlyerEvents", false)) {
                    firebaseEvent.send();
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Logger2.log(-1, "AppsFlyer", "error onAttributionFailure : " + errorMessage);
                if (TagManager.getBooleanOrDefault("EnableAppsFlyerEvents", false)) {
                    FirebaseEvent firebaseEvent = Analytics.newEvent("apps_flyer_attribution_failure");
                    firebaseEvent.putParam("errorMessage", StringUtils.truncate(errorMessage, 100));
                    firebaseEvent.send();
                }
            }
        };
        // Order matters for the SDK: debug logging and init with the listener come before start,
        // which begins tracking and delivery of the callbacks.
        AppsFlyerLib.getInstance().setDebugLog(BaseApplication.isLogsEnabled());
        AppsFlyerLib.getInstance().init(
                "YOUR_APPSFLYER_DEV_KEY", conversionListener, BaseApplication.get());
        AppsFlyerLib.getInstance().setCollectOaid(true);
        AppsFlyerLib.getInstance().start(BaseApplication.get());
    }
}
