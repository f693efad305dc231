package com.fenlerel.office.monetization;

import app.about.utils.ActivityUtils;
import app.anon.TaskRunner;
import e.k.x0.notification.EngagementTimestampTask;

/**
 * Engagement: each time the file browser opens, the time is stored
 * ("engagement_notification_last_shown_timestamp"); when the opening may lead to a notification,
 * the custom notification check runs once the licence is known (EngagementTimestampTask, then
 * LicenseCheckedTask). In the notification queue of EnumerateFilesService it has no notification
 * of its own to show (the code defines no text for one), so it passes on to the next runner.
 */
public class EngagementNotification implements TaskRunner {

    public static EngagementNotification createInstance() {
        return new EngagementNotification();
    }

    /** Records that the app was opened, off the main thread. */
    public static void trackAppOpened(boolean showNotification) {
        ActivityUtils.execute(new EngagementTimestampTask(showNotification));
    }

    @Override
    public void start(Runnable ifNoNotificationShown, Runnable ifNotificationShown) {
        ActivityUtils.runTask(ifNoNotificationShown);
    }

    @Override
    public String toString() {
        return "EngagementNotification";
    }
}
