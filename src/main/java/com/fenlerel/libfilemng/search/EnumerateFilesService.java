/*
 * Background service that acts on one intent action at a time. The notifications-chain action runs
 * checkForNotifications. The dormant-user action starts the DormantUserNotification captured
 * during initialization. The clear action cancels a single notification. After any intent it
 * reschedules the push resubscribe and, when alarms run as jobs, makes sure the daily periodic job
 * is registered. checkForNotifications queues the promotion and checker objects into a
 * QueueRunner. initialize fills the static fields once, with notificationManager marking that it
 * is done, and log appends timestamped lines to a file only while a debug flag is on.
 */
package com.fenlerel.libfilemng.search;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.monetization.AdNotificationChecker;
import com.fenlerel.monetization.dormant.DormantUserNotification;
import com.fenlerel.office.monetization.CustomNotification;
import com.fenlerel.office.monetization.EngagementNotification;

import app.core.BroadcastService;
import app.alarm.AlarmScheduler;
import app.core2.BaseApplication;
import app.backup.FileManagerUtils;
import e.k.p0.chain.QueueRunner;
import e.k.p0.chain.StartupTask;
import app.logging.Logger2;
import e.k.x0.notification.GoPremiumPromotionProvider;
import app.about.utils.ActivityUtils;
import app.updates.UpdateChecker;
import app.overlay.api.OverlayConfig;
import app.anon.PersonalGoPremiumPromotion;
import app.anon.PushNotificationManager;
import app.tags.TagManager;
import app.tasks.BgThread;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class EnumerateFilesService extends BroadcastService {
	/**
	 * Serializes appends to the log file across threads.
	 */
	public static final Object logLock = new Object();

	/**
	 * Non-null once initialize has passed its guard; later calls return early.
	 */
	public static NotificationManager notificationManager;
	public static DormantUserNotification dormantNotification;

    @Override
	public void handleIntent(@NonNull Intent intent) {
		if (null != intent) {
			try {
				// Runs before the action is read, so dormantNotification is already set for the
				// dormant branch.
				initialize();

				String action = intent.getAction();
				log("processIntent: " + action);
				if ("com.fenlerel.office.notifications_chain".equals(action)) {
                    checkForNotifications(null);
				} else if ("com.fenlerel.office.dormant_user_notification".equals(action)) {
					DormantUserNotification notification = dormantNotification;
					if (null != notification)
					    notification.start();
				} else if ("com.fenlerel.office.notifications_clear".equals(action)) {
					((NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(-700);
				}
			} catch (Throwable e) {
				// Failures are only logged, and the rescheduling below still runs.
				log("Exception while processIntent:");
				log(e.toString());
			}
		}

		// Runs for every call, even when the intent is null.
		PushNotificationManager.scheduleResubscribe();

        if (AlarmScheduler.ALARMS_AS_JOBS) {
            scheduleJob();
        }
	}

    /**
     * JobServiceHelper handles this id by calling NotificationChain.scheduleChain.
     */
    public final static int PERIODIC_JOB_ID = 304;

    private static void scheduleJob() {
        int jobId;
        long time;
        JobInfo.Builder builder;

        jobId = PERIODIC_JOB_ID;
        Logger2.log(4, "AlarmsManager", "jobschedule request periodic " + jobId);
        ComponentName jobService = new ComponentName(BaseApplication.get(), "com.fenlerel.libfilemng.search.JobServiceHelper");
        builder = new JobInfo.Builder(jobId, jobService);
        // 24 hours is 86,400,000 ms.
        time = TimeUnit.HOURS.toMillis(24);
        builder.setPeriodic(time);
        builder.setPersisted(true);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
        JobScheduler jobScheduler = (JobScheduler) BaseApplication.get().getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // Scheduling an id that is already pending would replace that job and restart its period,
        // so an existing job is left alone.
        JobInfo pendingJob = AlarmScheduler.findPendingJob(jobScheduler, jobId);
        if(pendingJob == null) {
            try {
                jobScheduler.schedule(builder.build());
            } catch (Exception ex) {
                Debug.reportException(ex);
            }
            Logger2.log(4, "AlarmsManager", "jobschedule set periodic " + jobId);
        } else {
            Logger2.log(4, "AlarmsManager", "jobschedule periodic " + jobId + " is already scheduled");
        }
    }

    public static void checkForNotifications(final Runnable runnable) {
        if (CustomNotification.DEBUG_NOTIFICATION)
            Logger2.log(3, "CustomNotification", "checkForNotification");
        // Passes the caller's runnable to ActivityUtils.execute when the queue ends; handleIntent
        // passes null, and JobServiceHelper passes its JobTimeout.
        final Runnable onFinished = () -> ActivityUtils.execute(runnable);
        QueueRunner queueRunner;
        // Queue order is the personal promotion, then the premium provider, update checker,
        // engagement notification and ad checker, each added only when non-null.
        ArrayDeque q = new ArrayDeque<>();

        {
            PersonalGoPremiumPromotion po1 = new PersonalGoPremiumPromotion(null);
            UpdateChecker u = UpdateChecker.getInstance();
            GoPremiumPromotionProvider npp = GoPremiumPromotionProvider.getInstance(false);
            EngagementNotification en = EngagementNotification.createInstance();
            AdNotificationChecker anc = AdNotificationChecker.getInstance();
            CustomNotification cn = CustomNotification.createInstance();

            q.add(po1);
            if (npp != null)
                q.add(npp);
            if (u != null)
                q.add(u);
            if (en != null)
                q.add(en);
            if (anc != null)
                q.add(anc);
            queueRunner = new QueueRunner(q, onFinished);

            // When CustomNotification exists, it gets the runner as both arguments and this code
            // does not post the runner; otherwise the runner is posted to the main thread.
            if (cn != null)
                cn.start(queueRunner, queueRunner);
            else
                BaseApplication.mainHandler.post(queueRunner);
        }
    }

    public static synchronized void initialize() {
		log("init");
		if (null != notificationManager)
			return;

		notificationManager = (NotificationManager) BaseApplication.get().getSystemService(
				Context.NOTIFICATION_SERVICE);
		dormantNotification = DormantUserNotification.getInstance();

        OverlayConfig.clearPreferences();

        // Throws when featureConfig is null. notificationManager is already set at that point, so
        // later calls return early and do not repeat the remaining steps.
        Objects.requireNonNull(FileManagerUtils.featureConfig);
        if (TagManager.getBoolean("wakeUpOfficeFromStoppedState", false)) {
            new BgThread(StartupTask.INSTANCE).start();
        }
    }

	/**
	 * Sends action to this service delay ms from now, through the same one-time alarm (or job) as
	 * NotificationChain.scheduleChain.
	 */
	public static void trackDuration(String action, long delay) {
		AlarmScheduler.schedule(EnumerateFilesService.class, action, System.currentTimeMillis() + delay, 0);
	}

	public static void enqueueWork(Intent intent) {
		log("enqueueWork");
        ActivityUtils.enqueueWork(EnumerateFilesService.class, 900, intent);
	}

	public static final void log(String msg) {
		// With the flag off, the call does nothing at all.
		if (DebugFlags.ENUMERATE_FILES_SERVICE_LOGS.on) {
			synchronized (logLock) {
				RandomAccessFile logFile = null;
				try {
					final long date = System.currentTimeMillis();
					logFile = new RandomAccessFile("/sdcard/enumService.log", "rw");
					// Seeks to the end so each line is appended.
					logFile.seek(logFile.length());
					logFile.writeChars("[" + DateFormat.getDateTimeInstance().format(new Date(date)) + "] "
							+ msg + "\n");
				} catch (Throwable e) {
					// Every failure goes to logcat only, so logging never throws to the caller.
					Log.e("EnumerateFilesService", e + "");
				} finally {
					if (logFile != null) {
						try {
							logFile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
