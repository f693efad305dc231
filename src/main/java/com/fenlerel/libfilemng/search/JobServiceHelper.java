/*
 * JobService that runs the app's scheduled jobs, choosing the work by job id. For most ids it
 * starts the work, returns true to keep the job open, and posts a JobTimeout to the main handler
 * 180 s later. That JobTimeout calls jobFinished once and, when its deadline is positive,
 * reschedules the same id through AlarmScheduler with its retry policy. Job 304 instead schedules
 * the notification chain and finishes at once, and every job finishes immediately when alarms are
 * not run as jobs. For job 306, a JobParamsReceiver runs the JobTimeout early when a local
 * broadcast carries matching parameters.
 */
package com.fenlerel.libfilemng.search;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlerel.cache.DailyPruneService;
import com.fenlerel.office.chat.pending.PendingEventsIntentService;

import app.alarm.AlarmScheduler;
import app.core2.BaseApplication;
import e.k.p0.chain.NotificationChain;
import app.logging.Logger2;
import app.about.utils.ActivityUtils;
import app.anon.PushNotificationManager;
import app.helpers.AppHelpers;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobServiceHelper extends JobService {

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        BaseApplication.initApp(this);
        boolean callFinished = true;
        if (!AlarmScheduler.ALARMS_AS_JOBS) {
            jobFinished(jobParameters, false);
            // Returning false tells the scheduler that no work continues for this job.
            return false;
        }
        int jobId;
        jobId = jobParameters.getJobId();
        Logger2.log(4, "AlarmsManager", "jobschedule start " + jobId);
        PushNotificationManager.scheduleResubscribe();
        final JobTimeout timeout;
        switch (jobId) {
            case 301: // daily cache prune
                // The deadline, 24 hours from now, is the time the job is rescheduled for once the
                // timeout runs.
                timeout = new JobTimeout(jobParameters, System.currentTimeMillis() + TimeUnit.HOURS.toMillis(24));
                Intent intent = new Intent(getApplicationContext(), DailyPruneService.class);
                intent.setAction("com.fenlerel.office.dailycacheprune");
                DailyPruneService.enqueueWork(intent);
                // Replaces the default exponential backoff that JobTimeout starts with.
                timeout.retryPolicy = JobInfo.BACKOFF_POLICY_LINEAR;
                break;
            case 302: // user fonts refresh
                timeout = new JobTimeout(jobParameters, System.currentTimeMillis() + TimeUnit.HOURS.toMillis(24));
                try {
                    Class clazz = null;
                    clazz = Class.forName("com.fenlerel.office.fonts.UserFontScanner");
                    Method method = clazz.getMethod("initiateFontsRefresh");
                    method.invoke(null);

                } catch (Throwable t) {
                    // A failed reflective call is only printed; the timeout below is still posted,
                    // so the job still finishes.
                    t.printStackTrace();
                }
                timeout.retryPolicy = JobInfo.BACKOFF_POLICY_LINEAR;
                break;
            case 303: // dormant user notification
                timeout = new JobTimeout(jobParameters, System.currentTimeMillis() + TimeUnit.HOURS.toMillis(24));
                intent = new Intent(getApplicationContext(), EnumerateFilesService.class);
                intent.setAction("com.fenlerel.office.dormant_user_notification");
                EnumerateFilesService.enqueueWork(intent);
                break;
            case 300: // notification chain
                timeout = new JobTimeout(jobParameters, ActivityUtils.getNextRunTime("chain", 9, 14));
                // The timeout doubles as the chain's completion runnable, so the job can finish
                // before the delayed post; the later run then sees finished and returns.
                EnumerateFilesService.checkForNotifications(timeout);
                break;

            case 304: // periodic notification chain job
                NotificationChain.scheduleChain();
                jobFinished(jobParameters, false);
                Logger2.log(4, "AlarmsManager", "jobschedule jobFinished for: " + jobId);
                // Returns without posting a timeout, because the job has already finished.
                return false;
            case 306: // pending chat events
                // A deadline of -1 fails the deadline > 0 check in run, so this job is not
                // rescheduled.
                timeout = new JobTimeout(jobParameters, -1L);
                JobParamsReceiver rec = new JobParamsReceiver();
                timeout.receiver = rec;
                rec.job = timeout;
                // Registered before the service starts, so a matching broadcast can finish the job
                // early.
                LocalBroadcastManager.getInstance(this).registerReceiver(rec, new IntentFilter("job_service_helper_receiver"));
                PendingEventsIntentService.start(0, jobParameters);
                break;
            default:
                timeout = new JobTimeout(jobParameters, System.currentTimeMillis() + TimeUnit.HOURS.toMillis(24));
        }
        // 180 * 1000 ms is 3 minutes, the longest a job stays open unless something runs the
        // timeout sooner.
        BaseApplication.mainHandler.postDelayed(timeout, 180 * 1000);
        return callFinished;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        int jobId = jobParameters.getJobId();
        Logger2.log(4, "AlarmsManager", AppHelpers.newBuilder("jobschedule onStopJob called for: ").append(jobId).toString());
        // Returning false asks the system not to reschedule; the posted timeout still fires later
        // and calls jobFinished.
        return false;
    }

    public class JobTimeout implements Runnable {
        public final JobParameters params;
        public final long deadline;
        /**
         * Combined with the synchronized run, this lets only the first caller finish and
         * reschedule the job.
         */
        public volatile boolean finished;

        public int retryPolicy = JobInfo.BACKOFF_POLICY_EXPONENTIAL;
        /**
         * Set only for job 306; run unregisters it so the receiver does not outlive the job.
         */
        public BroadcastReceiver receiver;

        public JobTimeout(JobParameters params, long deadline) {
            this.finished = false;
            this.params = params;
            this.deadline = deadline;
        }

        @Override
        public synchronized void run() {
            if (finished)
                return;
            finished = true;
            jobFinished(params, false);

            if (deadline > 0)
                AlarmScheduler.scheduleJob(params.getJobId(), deadline, retryPolicy, true);
            if (receiver != null)
                LocalBroadcastManager.getInstance(JobServiceHelper.this).unregisterReceiver(receiver);
            Logger2.log(4, "AlarmsManager", "jobschedule jobFinished for: " + params.getJobId());
        }
    }

    public class JobParamsReceiver extends BroadcastReceiver {
        public JobTimeout job;

        @Override
        public void onReceive(Context ctx, Intent intent) {
            JobParameters params;

            params = (JobParameters) intent.getParcelableExtra("JOB_PARAMS");
            // Broadcasts without a JOB_PARAMS extra are ignored.
            if (params == null)
                return;

            // Only parameters equal to this job's own params trigger it; broadcasts for other jobs
            // pass through.
            if (params.equals(job.params))
                job.run();
        }
    }
}
