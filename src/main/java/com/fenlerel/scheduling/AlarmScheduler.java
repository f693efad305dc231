/*
 * Schedules background work at a wall-clock time. On Android O and later it uses one-shot
 * JobScheduler jobs with fixed ids. Below O it uses daily repeating AlarmManager alarms aimed at a
 * service or receiver. scheduleRepeating chooses the path, and on newer versions it maps known
 * class and action pairs onto scheduleJob.
 */
package com.fenlerel.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import app.core2.BaseApplication;
import com.fenlerel.office.logging.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class AlarmScheduler {
    /**
     * triggerAtMillis is absolute. Latency and deadline are measured from now, so a trigger 10
     * minutes ahead gives a minimum latency of 600000 ms and a deadline of 900000 ms, five minutes
     * later.
     */
    public static void scheduleJob(int jobId, long triggerAtMillis, int networkType, boolean cancel) {
        JobScheduler jobScheduler =
                (JobScheduler) BaseApplication.get().getSystemService(Context.JOB_SCHEDULER_SERVICE);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(triggerAtMillis);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        DebugLog.log(Log.INFO, "AlarmsManager", "jobschedule request oneTime " + jobId + " for " +
                sdf.format(cal.getTime()));

        long current = System.currentTimeMillis();

        // Every job runs in the component named here, whatever work the caller meant.
        ComponentName jobName =
                new ComponentName(BaseApplication.get(), "com.fenlerel.libfilemng.search.JobServiceHelper");
        // setPersisted asks for the job to survive a device reboot.
        JobInfo.Builder jobBuilder =
                new JobInfo.Builder(jobId, jobName)
                        .setMinimumLatency(triggerAtMillis - current)
                        .setOverrideDeadline(triggerAtMillis - current + DateUtils.MINUTE_IN_MILLIS * 5)
                        .setPersisted(true)
                        .setRequiredNetworkType(networkType);

        // A pending job with the same id is left in place unless cancel is true, so with cancel
        // false a new trigger time is ignored while the old job waits.
        JobInfo jobInfo = jobScheduler.getPendingJob(jobId);
        if (jobInfo != null) {
            DebugLog.log(Log.INFO, "AlarmsManager", "jobschedule oneTime already has " + jobId + " info: " + jobInfo);
        }

        //forcing the re-scheduling of background job

        if (cancel) {
            jobScheduler.cancel(jobId);
            jobInfo = null;
            DebugLog.log(Log.INFO, "AlarmsManager", "jobschedule cancel " + jobId);
        }

        if (jobInfo == null) {
            jobScheduler.schedule(jobBuilder.build());
            DebugLog.log(Log.INFO, "AlarmsManager", "jobschedule set oneTime " + jobId + " for " 
                    + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(cal.getTime()));
        }
    }

    public static void scheduleRepeating(Class<?> cls, String action, long triggerAtMillis,
                                         int type) {
        // Older versions use a repeating alarm with a one-day interval. Newer versions use a
        // single job.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            PendingIntent pendingIntent = null;

            Intent i = new Intent(BaseApplication.get(), cls);
            i.setAction(action);

            // The PendingIntent kind follows the class type, and any other class gets no alarm.
            // The FLAG_NO_CREATE probe means the alarm is set only when no matching PendingIntent
            // exists yet, so calling again does not reset a running alarm.
            if (Service.class.isAssignableFrom(cls)) {

                if (PendingIntent.getService(BaseApplication.get(), 0, i,
                        PendingIntent.FLAG_NO_CREATE) == null) {

                    pendingIntent = PendingIntent.getService(BaseApplication.get(), 0, i,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }
            }else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
                if (PendingIntent.getBroadcast(BaseApplication.get(), 0, i,
                        PendingIntent.FLAG_NO_CREATE) == null) {

                    pendingIntent = PendingIntent.getBroadcast(BaseApplication.get(), 0, i,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }
            }
            if (pendingIntent != null) {
                AlarmManager alarmManager =
                        (AlarmManager) BaseApplication.get().getSystemService(Context.ALARM_SERVICE);
                // Cancelling first clears any alarm tied to an equal PendingIntent before setting
                // the repeating one.
                alarmManager.cancel(pendingIntent);
                alarmManager.setRepeating(type, triggerAtMillis, AlarmManager.INTERVAL_DAY, pendingIntent);
            }
        } else {
            // Classes are matched by simple name, ignoring case. Each known pair maps to job id
            // 300, 301, 302 or 303 and a network requirement. Unknown names or actions schedule
            // nothing, and the alarm type is not used on this path.
            if (cls.getSimpleName().equalsIgnoreCase("EnumerateFilesService")) {
                if ("com.fenlerel.office.notifications_chain".equals(action))
                    scheduleJob(300, triggerAtMillis, JobInfo.NETWORK_TYPE_ANY, false);
                else if ("com.fenlerel.office.dormant_user_notification".equals(action))
                    scheduleJob(303, triggerAtMillis, JobInfo.NETWORK_TYPE_ANY, false);
            } else if (cls.getSimpleName().equalsIgnoreCase("DailyPruneService")) {
                scheduleJob(301, triggerAtMillis, JobInfo.NETWORK_TYPE_NONE, false);
            } else if (cls.getSimpleName().equalsIgnoreCase("RefreshUserFontsReceiver")) {
                scheduleJob(302, triggerAtMillis, JobInfo.NETWORK_TYPE_NONE, false);
            }
        }
    }

}
