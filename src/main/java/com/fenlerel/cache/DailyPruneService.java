/*
 * Background service that deletes old cache files and keeps a daily alarm that triggers it.
 * onHandleWork sets cutoffTime, optionally reschedules, then starts a PruneTask. pruneFiles walks
 * the user folders under a root and hands each entry to deleteOldFile, which compares modification
 * time plus one day with cutoffTime. The walk is synchronized on the class so two prunes never run
 * at once.
 */
package com.fenlerel.cache;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import app.helpers.AppHelpers;
import app.core.BroadcastService;
import app.alarm.AlarmScheduler;
import app.cache3.PruneTask;
import app.errors.ErrorUtils;
import app.about.utils.ActivityUtils;

import java.io.File;
import java.util.Date;

public class DailyPruneService extends BroadcastService {
    /**
     * Job ID for this service.
     */
    private static final int JOB_ID = 901;

    public static void enqueueWork(Intent work) {
        // Work is queued under JOB_ID.
        ActivityUtils.enqueueWork(DailyPruneService.class, JOB_ID, work);
    }

    // files modified more than a day before this time (in millis) get deleted
    public long cutoffTime;

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // reschedule dailyprune
            cutoffTime = Long.MAX_VALUE;
            scheduleDailyPrune();
        } else {
            // reschedule if necessary
            if (!"com.fenlerel.office.dailycacheprune".equals(action)) {
                scheduleDailyPrune();
            }

            // Set before PruneTask starts so the age test uses this moment.
            cutoffTime = System.currentTimeMillis();
        }

        new PruneTask(this).execute();
    }

    public final void scheduleDailyPrune() {
        // Only schedules through AlarmManager when alarms are not run as jobs.
        if (!AlarmScheduler.ALARMS_AS_JOBS) {
            long startTime = ActivityUtils.getDailyStartTime("dailyprune", 2, 9);
            Intent i = new Intent("com.fenlerel.office.dailycacheprune", null, this,
                    DailyPruneService.class);
            // FLAG_UPDATE_CURRENT keeps one PendingIntent for this action, so cancel below matches
            // the earlier alarm.
            PendingIntent pi = ErrorUtils.createServicePendingIntent(0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager aMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            // Cancelling first leaves only one repeating alarm for this intent; the interval is
            // one day.
            aMgr.cancel(pi);
            // RTC alarms do not wake the device; a due alarm fires when it next wakes.
            aMgr.setRepeating(AlarmManager.RTC, startTime, AlarmManager.INTERVAL_DAY, pi);
            AppHelpers.newBuilder("schedule dailyPrune update for:")
                    .append(new Date(startTime)).toString();
        }
    }

    public static void pruneFiles(DailyPruneService dailyPruneService, File root) {
        synchronized (DailyPruneService.class) {
            // Expects root/<user dir>/<entries>; listFiles returns null for a non-directory or on
            // I/O error, and those are skipped.
            File[] userRoots = root.listFiles();
            if (userRoots != null) {
                for (File dir : userRoots) {
                    File[] files = dir.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            dailyPruneService.deleteOldFile(f);
                        }
                    }
                }
            }
        }
    }

    /**
     * Directories are pruned recursively and then deleted, which only succeeds if they were
     * emptied; they are never age-tested. A file goes when it is more than 86,400,000 ms (a day)
     * older than cutoffTime, e.g. modified at 10,000,000 with cutoff 100,000,000 gives 96,400,000,
     * which is earlier, so it is deleted.
     */
    public final void deleteOldFile(File f) {
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File c : files) {
                    deleteOldFile(c);
                }
            }

            f.delete();
        } else if (f.lastModified() + 86400000L < cutoffTime) {
            // Delete failures are ignored.
            f.delete();
        }
    }
}
