/*
 * Schedules the app's alarms in one of two ways, chosen at class load. Where ALARMS_AS_JOBS is
 * false, setAlarm builds a PendingIntent for a service or receiver and registers it with
 * AlarmManager, either once or repeating daily. Otherwise setAlarm maps the target class name or
 * action to a fixed JobScheduler id and hands it to scheduleJobOrReplace. That method builds a
 * persisted one-shot job with a five-minute window for a single job service component. Calls whose
 * class or action matches no job mapping schedule nothing on the job path.
 */
package app.alarm;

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
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.fenlerel.android.ui.Debug;

import app.errors.ErrorUtils;
import app.logging.Logger2;
import app.core2.BaseApplication;
import app.share.picker.DateTimeUtils;

import java.util.Calendar;

public class AlarmScheduler {
    /**
     * True on API 26 and up unless the device manufacturer matches the excluded name; evaluated
     * once.
     */
    public static final boolean ALARMS_AS_JOBS = ((Build.VERSION.SDK_INT >= 26) && !(Build.MANUFACTURER.equalsIgnoreCase("Lava")));

    /**
     * Request code 0 and FLAG_UPDATE_CURRENT mean repeated calls with the same class and action
     * reuse one PendingIntent and refresh its extras; classes that are neither a Service nor a
     * BroadcastReceiver get null.
     */
    public static PendingIntent buildPendingIntent(Class<?> klass, String action) {
        final Intent intent = new Intent(BaseApplication.get(), klass);
        intent.setAction(action);

        if (Service.class.isAssignableFrom(klass))
            return ErrorUtils.createServicePendingIntent(0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        else if (BroadcastReceiver.class.isAssignableFrom(klass))
            return ErrorUtils.createBroadcastPendingIntent(0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        else return null;
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static JobInfo findPendingJob(JobScheduler jobScheduler, int jobId) {
        // getPendingJob exists from API 24; older versions scan every pending job for the id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return jobScheduler.getPendingJob(jobId);
        } else {
            for (JobInfo jobInfo: jobScheduler.getAllPendingJobs()) {
                if (jobInfo.getId() == jobId) {
                    return jobInfo;
                }
            }
        }
        return null;
    }

    public static void scheduleRepeatingAlarm(Class<?> klass, String action, long firstTime, int alarmType) {
        setAlarm(klass, action, firstTime, alarmType, false);
    }

    /** The name BootCompletedReceiver uses for scheduleRepeatingAlarm. */
    public static void scheduleRepeating(Class<?> klass, String action, long firstTime, int alarmType) {
        scheduleRepeatingAlarm(klass, action, firstTime, alarmType);
    }

    /** Sets a one-time alarm (NotificationChain's next step) at the given time. */
    public static void schedule(Class<?> klass, String action, long triggerAtMillis, int alarmType) {
        setAlarm(klass, action, triggerAtMillis, alarmType, true);
    }

    /**
     * exact selects a one-time alarm on the AlarmManager path; the job path does not read it.
     */
    public static void setAlarm(Class<?> klass, String action, long triggerAtMillis, int alarmType, boolean exact) {
        if (!ALARMS_AS_JOBS) {
            PendingIntent pi = null;

            if(exact) {
                pi = buildPendingIntent(klass, action);
            } else {
                Intent intent = new Intent(BaseApplication.get(), klass);
                intent.setAction(action);

                // Only create (and schedule) the intent if it does not exist yet
                if (Service.class.isAssignableFrom(klass)) {
                    // FLAG_NO_CREATE returns null only when no matching PendingIntent exists, so
                    // an already registered repeating alarm leaves pi null and is not reset.
                    if (ErrorUtils.createServicePendingIntent(0, intent, PendingIntent.FLAG_NO_CREATE) == null)
                        pi = ErrorUtils.createServicePendingIntent(0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                } else if (BroadcastReceiver.class.isAssignableFrom(klass)) {
                    if (ErrorUtils.createBroadcastPendingIntent(0, intent, PendingIntent.FLAG_NO_CREATE) == null)
                        pi = ErrorUtils.createBroadcastPendingIntent(0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
            }

            if (pi != null) {
                AlarmManager aMgr = (AlarmManager) BaseApplication.get().getSystemService(Context.ALARM_SERVICE);
                // Cancelling first drops any alarm already tied to this PendingIntent before the
                // new time is set.
                aMgr.cancel(pi);
                if (exact) {
                    aMgr.set(alarmType, triggerAtMillis, pi);
                } else {
                    aMgr.setRepeating(alarmType, triggerAtMillis, AlarmManager.INTERVAL_DAY, pi);
                }
            }
        } else {
            // Class names are compared by simple name, ignoring case. The action check in the last
            // branch runs only when none of the class names matched, and an EnumerateFilesService
            // call with any other action schedules nothing.
            if (klass.getSimpleName().equalsIgnoreCase("EnumerateFilesService")) {
                if("com.fenlerel.office.notifications_chain".equals(action))
                    scheduleJob(300, triggerAtMillis, JobInfo.NETWORK_TYPE_ANY, false);
                else if("com.fenlerel.office.dormant_user_notification".equals(action))
                    scheduleJob(303, triggerAtMillis, JobInfo.NETWORK_TYPE_ANY, false);
            } else if (klass.getSimpleName().equalsIgnoreCase("DailyPruneService")) {
                scheduleJob(301, triggerAtMillis, JobInfo.NETWORK_TYPE_NONE, false);
            } else if (klass.getSimpleName().equalsIgnoreCase("RefreshUserFontsReceiver")) {
                scheduleJob(302, triggerAtMillis, JobInfo.NETWORK_TYPE_NONE, false);
            } else if ("com.fenlerel.office.Intent.PENDING_EVENT_SERVICE_INTENT".equals(action)) {
                scheduleJobOrReplace(306, triggerAtMillis, JobInfo.NETWORK_TYPE_ANY, false, true);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleJob(int jobId, long timeWindow, int networkType, boolean replace) {
        scheduleJobOrReplace(jobId, timeWindow, networkType, replace, false);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleJobOrReplace(int jobId, long timeWindow, int networkType, boolean replace, boolean override) {
        final JobScheduler jobScheduler =
                (JobScheduler) BaseApplication.get().getSystemService(Context.JOB_SCHEDULER_SERVICE);

        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeWindow);
        Logger2.log(Log.INFO, "AlarmsManager", "jobschedule request oneTime " + jobId + " for " + DateTimeUtils.timestampFormat.get().format(cal.getTime()));

        long nowMillis = System.currentTimeMillis();

        // The job service is named by class string, so every job id runs through the same
        // component.
        ComponentName componentName = new ComponentName(BaseApplication.get(), "com.fenlerel.libfilemng.search.JobServiceHelper");
        final JobInfo.Builder builder = new JobInfo.Builder(jobId, componentName);
        // Latency and deadline are relative to now: a trigger ten minutes ahead gives a minimum
        // latency of 600000 ms and a deadline of 900000 ms.
        builder.setMinimumLatency(timeWindow - nowMillis)
                .setOverrideDeadline(timeWindow - nowMillis + 5L*60L*1000L)
                .setPersisted(true)
                .setRequiredNetworkType(networkType);

        JobInfo jobInfo = findPendingJob(jobScheduler, jobId);

        if (jobInfo != null) {
            Logger2.log(Log.INFO, "AlarmsManager", "jobschedule oneTime already has " + jobId + " info: " + jobInfo);
        }
        // replace cancels the pending job so the new one is scheduled in its place.
        if (replace) {
            jobScheduler.cancel(jobId);
            Logger2.log(Log.INFO, "AlarmsManager", "jobschedule cancel " + jobId);
            jobInfo = null;
        }
        // Without replace or override, an existing pending job with this id is kept and the
        // request is dropped; scheduling errors are reported, not thrown.
        if (override || jobInfo == null) {
            try {
                jobScheduler.schedule(builder.build());
            } catch (Exception e) {
                Debug.reportException(e);
            }
            Logger2.log(Log.INFO, "AlarmsManager", "jobschedule set oneTime " + jobId + " for " + DateTimeUtils.timestampFormat.get().format(cal.getTime()));
        }
    }
}
