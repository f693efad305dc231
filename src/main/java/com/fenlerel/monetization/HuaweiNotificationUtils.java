/*
 * Reflection bridge to a Huawei push listener service, active only when HUAWEI_BUILD is set. Both
 * methods look the service class up by name and call one of its static methods, reporting any
 * failure through Debug instead of throwing.
 */
package com.fenlerel.monetization;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

import app.core2.BaseApplication;
import app.anon.PushNotificationManager;

import java.lang.reflect.Method;

public class HuaweiNotificationUtils {
    /**
     * Computed once at class load: true when the application's default title contains exactly the
     * lower-case text "huawei".
     */
    public static final boolean HUAWEI_BUILD = BaseApplication.get().getDefaultTitle().contains("huawei");

    public static @Nullable PushNotificationManager.TopicSubscriber getTopicSubscriber() {
        if (!HUAWEI_BUILD)
            return null;

        try {
            Class<?> service = Class.forName("com.fenlerel.connect.client.push.HuaweiPushListenerService");
            Method getTopicSubscriber = service.getMethod("getTopicSubscriber");
            // Returns null on other builds and whenever the lookup, call or cast fails.
            PushNotificationManager.TopicSubscriber result = (PushNotificationManager.TopicSubscriber) getTopicSubscriber.invoke(null);
            return result;
        } catch (Throwable e) {
            Debug.reportException(e);
        }

        return null;
    }

    public static void updateNotificationTokenIfNeeded() {
        if (!HUAWEI_BUILD)
            return;

        try {
            Class<?> service = Class.forName("com.fenlerel.connect.client.push.HuaweiPushListenerService");
            Method getToken = service.getMethod("getToken");
            // The returned value is not used here.
            getToken.invoke(null);
        } catch (Throwable e) {
            Debug.reportException(e);
        }
    }
}
