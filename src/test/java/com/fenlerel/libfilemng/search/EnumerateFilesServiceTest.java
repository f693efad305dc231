/*
 * Posts a notification with id -700 on a freshly registered channel, then sends the clear action
 * to the service twice and checks that the notification is gone. It also counts the pending jobs
 * that carry PERIODIC_JOB_ID and expects exactly one. Sending the action twice checks that a
 * repeated run still leaves only one scheduled job.
 */
package com.fenlerel.libfilemng.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notification chain's service: "clear" removes the chain's notification, and each run keeps the daily chain job scheduled once. */
@RunWith(RobolectricTestRunner.class)
public class EnumerateFilesServiceTest {

    @Test
    public void clearRemovesTheChainNotificationAndTheDailyJobStaysScheduled() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The builder below names the "chain" channel, so that channel is registered first.
        nm.createNotificationChannel(new NotificationChannel("chain", "chain", NotificationManager.IMPORTANCE_DEFAULT));
        // The notification sets a small icon because a posted notification needs one; -700 is the
        // id the clear action must remove.
        nm.notify(-700, new Notification.Builder(app, "chain").setContentTitle("promo").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        assertNotNull(shadowOf(nm).getNotification(-700));

        // handleIntent is called directly, and its effects are asserted right after without idling
        // a looper.
        EnumerateFilesService service = Robolectric.setupService(EnumerateFilesService.class);
        service.handleIntent(new Intent("com.fenlerel.office.notifications_clear"));
        service.handleIntent(new Intent("com.fenlerel.office.notifications_clear"));
        assertNull(shadowOf(nm).getNotification(-700));

        // jobs, not alarms, from Android O on
        int found = 0;
        // Every match is counted rather than stopping at the first, so a second schedule of the
        // same job is caught.
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (job.getId() == EnumerateFilesService.PERIODIC_JOB_ID) {
                found++;
                assertEquals(JobServiceHelper.class.getName(), job.getService().getClassName());
                // 24 * 3600 * 1000L is 86,400,000 ms, one day; the L keeps the product a long.
                assertEquals(24 * 3600 * 1000L, job.getIntervalMillis());
            }
        }
        assertEquals(1, found);
    }
}
