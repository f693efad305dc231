/*
 * Task runner whose start always posts onSuccess through ActivityUtils and never calls onFailed.
 * getInstance looks up a class by name and invokes its static getInstance by reflection. If any
 * step fails, including the cast, it returns a plain instance of this class.
 */
package com.fenlerel.monetization;

import app.about.utils.ActivityUtils;
import app.anon.TaskRunner;

import java.lang.reflect.Method;

public class AdNotificationChecker implements TaskRunner {
    public static final String TAG = "AdNotificationChecker";

    public static final boolean DEBUG_NOTIFICATION = false;

    @Override
    public void start(final Runnable onSuccess, Runnable onFailed) {
        ActivityUtils.post(onSuccess);
    }

    public static AdNotificationChecker getInstance() {
        try {
            Class<?> taskRunnerClass = Class.forName("com.fenlerel.monetization.AdNotification");
            Method getTaskRunner = taskRunnerClass.getMethod("getInstance");
            return (AdNotificationChecker ) getTaskRunner.invoke(null);
        } catch (Throwable e) {
            return new AdNotificationChecker();
        }
    }
}
