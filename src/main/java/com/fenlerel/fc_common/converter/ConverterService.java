package com.fenlerel.fc_common.converter;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;

import app.accounts.files.FileEntry;
import app.anon.NotificationHelper;
import app.backup.FileBrowserActivity;
import app.backup.FileOpener;
import app.convert.job.ConvertError;
import app.convert.job.ConvertFileTask;
import app.convert.job.ConverterSnapshot;
import app.convert.job.CountingSink;
import app.convert.job.FileConvertJob;
import app.convert.job.ShowSnapshotTask;
import app.core2.BaseApplication;
import app.errors.ErrorUtils;
import app.tasks.BgThread;
import app.about.utils.ActivityUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Foreground service that runs one file conversion at a time on a background thread. Progress
 * lives in the static snapshot, so screens can read it without binding to the service.
 */
public final class ConverterService extends Service implements CountingSink.ProgressListener, FileConvertJob.CancelChecker {
    /**
     * The progress and completion notifications use different ids, so cancelling the progress one
     * in onDestroy leaves the completion notice visible.
     */
    private static final int NOTIFY_ID_CONVERTING = 453695856;
    private static final int NOTIFY_ID_PICK_COMPLETE = 453695857;
    public static final Companion Companion = new Companion(null);
    /**
     * Volatile because the converter thread reads it through isCancelled while other threads write
     * it.
     */
    public static volatile boolean cancelled;
    public static ConverterListener callback;
    public static Thread converterThread;

    public PendingIntent contentIntent;

    public FileEntry convertedFile;

    public Uri parentDir;

    public String ext;

    @SuppressLint({"StaticFieldLeak"})
    public static Service runningService;

    /**
     * Shared by the converter thread and the main thread. Readers only ever get copies, through
     * getState and onPollStep.
     */
    public static ConverterSnapshot state = new ConverterSnapshot();

    public interface ConverterListener {
    }

    @Override
    public boolean isCancelled() {
        // A run that a newer one has replaced counts as cancelled too.
        return cancelled || isReplaced();
    }

    /**
     * True on a converter thread that a newer run has replaced. Such a thread leaves the shared
     * state and the service to the new run.
     */
    public static boolean isReplaced() {
        Thread thread = converterThread;
        return thread != null && thread != Thread.currentThread();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recorded so that Companion.cancel can stop this service.
        runningService = this;
        // Cleared first, so a cancel left over from the previous run does not stop the new task at
        // its first check.
        cancelled = false;
        String fileUri = intent.getStringExtra(FileBrowserActivity.convertedFileUriKey);
        this.parentDir = (Uri) intent.getParcelableExtra("parentDir");
        this.ext = intent.getStringExtra("converted_file_target");
        boolean isVideo = intent.getBooleanExtra("video_player", false);
        // Only one conversion runs at a time. A running one is interrupted and replaced: once
        // converterThread names the new thread, the old one counts as cancelled and writes no more.
        if (converterThread != null) {
            Thread thread = converterThread;
            thread.interrupt();
            converterThread = null;
        }
        Thread bgThread = new BgThread(new ConvertFileTask(this, fileUri, isVideo));
        converterThread = bgThread;
        // Resetting before the new thread starts keeps the new run from inheriting the previous
        // run's phase, progress or error.
        resetState();
        bgThread.start();
        Intent viewerIntent = new Intent(this, FileOpener.defaultViewerClass);
        viewerIntent.putExtra("video_player", isVideo);
        viewerIntent.putExtra(FileBrowserActivity.convertedFileUriKey, fileUri);
        // With request code 0 shared, the extras
        // of an existing pending intent are replaced with this file's.
        this.contentIntent = ErrorUtils.createActivityPendingIntent(0, viewerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder newServiceNotificationBuilder = NotificationHelper.newServiceNotificationBuilder();
        NotificationHelper.applyDefaultStyle(newServiceNotificationBuilder);
        Notification notification = newServiceNotificationBuilder.setContentTitle(getString(R.string.app_name)).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo)).setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.fc_convert_files_uploading)).setSummaryText(getString(R.string.fc_convert_files_uploading))).setContentText(getString(R.string.fc_convert_files_uploading)).setOngoing(true).setPriority(NotificationCompat.PRIORITY_HIGH).setContentIntent(this.contentIntent).build();
        // Uses the same id that showNotification later updates and onDestroy cancels.
        startForeground(NOTIFY_ID_CONVERTING, notification);
        // The service is not restarted with a null intent, which the first
        // lines here would fail on.
        return Service.START_NOT_STICKY;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        /**
         * The flag is set before locking, so the converter thread sees the cancel even if it never
         * checks for interrupts. The service is stopped only in the UPLOADING phase.
         */
        public final void cancel() {
            ConverterService.cancelled = true;
            synchronized (ConverterService.class) {
                if (ConverterService.state.phase == ConverterPhase.UPLOADING) {
                    Service service = ConverterService.runningService;
                    service.stopSelf();
                }
                if (Debug.check(ConverterService.converterThread != null)) {
                    Thread thread = ConverterService.converterThread;
                    thread.interrupt();
                    ConverterService.converterThread = null;
                }
            }
        }

        /**
         * Posts a copy, so the main thread never sees later writes by the converter thread.
         */
        public static final void onPollStep(Companion companion) {
            ConverterSnapshot copy = ConverterService.state.copy();
            BaseApplication.mainHandler.post(new ShowSnapshotTask(copy));
        }
    }

    @Override // android.app.Service
    public void onDestroy() {
        // Setting the flag makes a still-running converter thread stop at its next isCancelled
        // check.
        cancelled = true;
        resetState();
        NotificationManagerCompat.from(this).cancel(NOTIFY_ID_CONVERTING);
    }

    /**
     * Returns a copy, so callers cannot change the shared snapshot.
     */
    public static final ConverterSnapshot getState() {
        return state.copy();
    }

    @Override
    public void onProgress(long current) {
        if (isReplaced()) {
            return;
        }
        FileEntry fileEntry = this.convertedFile;
        // Progress is a fraction of the entry's size, e.g. 512 of 2048 gives 0.25. A size of 0
        // gives NaN or Infinity. NaN never passes the check below.
        float percent = ((float) current) / ((float) fileEntry.getQuotaUsed());
        ConverterSnapshot converterSnapshot = state;
        // Progress only moves forward. A lower reading is dropped, and an equal one is posted
        // again.
        if (percent >= converterSnapshot.progress) {
            converterSnapshot.progress = percent;
            Companion.onPollStep(Companion);
        }
    }

    /**
     * Needs convertedFile to be set. Progress is reset to 0 because onProgress accepts only values at or
     * above the current one.
     */
    public final synchronized void beginDownload() {
        if (isReplaced()) {
            return;
        }
        state.inputExt = this.convertedFile.getTag2();
        state.outputExt = this.ext;
        state.inputSize = this.convertedFile.getQuotaUsed();
        state.phase = ConverterPhase.DOWNLOADING;
        state.progress = 0.0f;
        Companion.onPollStep(Companion);
    }

    /**
     * Unlike the intent built in onStartCommand, this one also carries the target extension.
     */
    public final void showUploadNotification(String oimg, boolean isVideo) {
        Intent intent = new Intent(this, FileOpener.defaultViewerClass);
        intent.putExtra("video_player", isVideo);
        intent.putExtra(FileBrowserActivity.convertedFileUriKey, oimg);
        intent.putExtra("converted_file_target", this.ext);
        this.contentIntent = ErrorUtils.createActivityPendingIntent(0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = getString(R.string.app_name);
        showNotification(title, R.string.fc_convert_files_uploading);
    }

    /**
     * Unlike beginDownload, this keeps the current progress. The UPLOADING phase is what lets
     * cancel stop the service.
     */
    public final synchronized void beginUpload() {
        if (isReplaced()) {
            return;
        }
        state.inputExt = this.convertedFile.getTag2();
        state.outputExt = this.ext;
        state.inputSize = this.convertedFile.getQuotaUsed();
        state.phase = ConverterPhase.UPLOADING;
        Companion.onPollStep(Companion);
    }

    public final synchronized void resetState() {
        // A new object, so every field goes back to the ConverterSnapshot defaults.
        state = new ConverterSnapshot();
    }

    public final void showNotification(String title, int contentTextResId) {
        // A null title becomes "converting <name> to <ext>", which needs convertedFile to be set.
        if (title == null) {
            FileEntry fileEntry = this.convertedFile;
            String name = fileEntry.getName();
            title = getString(R.string.fc_convert_converting_from_to, new Object[]{name, this.ext});
        }
        String contentText = getString(contentTextResId);
        NotificationCompat.Builder notificationBuilder = NotificationHelper.newServiceNotificationBuilder();
        NotificationHelper.applyDefaultStyle(notificationBuilder);
        Notification notification = notificationBuilder.setContentTitle(title).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo)).setStyle(new NotificationCompat.BigTextStyle().bigText(contentText).setSummaryText(contentText)).setContentText(contentText).setOngoing(true).setOnlyAlertOnce(true).setPriority(NotificationCompat.PRIORITY_HIGH).setContentIntent(this.contentIntent).build();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Replaces the foreground notification in place. setOnlyAlertOnce keeps repeated updates
        // silent.
        notificationManager.notify(NOTIFY_ID_CONVERTING, notification);
    }

    public final synchronized void updateState(ConverterPhase phase, float progress, FileEntry file, ConvertError error) {
        if (isReplaced()) {
            return;
        }
        ConverterSnapshot converterSnapshot = state;
        converterSnapshot.phase = phase;
        // A negative progress keeps the current value, and a null file keeps the current file.
        if (progress >= 0.0f) {
            converterSnapshot.progress = progress;
        }
        if (file != null) {
            converterSnapshot.file = file;
        }
        // Always overwritten, so passing null clears an earlier error.
        converterSnapshot.error = error;
        Companion.onPollStep(Companion);
    }

    /**
     * The tap opens the browser on the output folder, scrolled to and highlighting the result when
     * there is one. The title reads convertedFile, which must be set.
     */
    public final void showCompleteNotification(FileEntry resultEntry) {
        NotificationCompat.Builder notificationBuilder = NotificationHelper.newServiceNotificationBuilder();
        Intent intent = new Intent("com.fenlerel.libfilemng.FileBrowserActivity.BROWSE");
        intent.setComponent(ActivityUtils.getBrowserComponent());
        intent.setData(this.parentDir);
        if (resultEntry != null) {
            intent.putExtra("scrollToUri", resultEntry.getUri());
        }
        intent.putExtra("open_context_menu", true);
        intent.putExtra("highlightWhenScrolledTo", true);
        PendingIntent successNotificationIntent = ErrorUtils.createActivityPendingIntent(0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Stays empty when there is no result entry.
        String name = "";
        if (resultEntry != null) {
            name = resultEntry.getName();
        }
        String message = getString(R.string.fc_convert_download_complete, new Object[]{name});
        NotificationHelper.applyDefaultStyle(notificationBuilder);
        Notification notification = notificationBuilder.setContentTitle(getString(R.string.fc_convert_converting_from_to, new Object[]{this.convertedFile.getName(), this.ext})).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo)).setStyle(new NotificationCompat.BigTextStyle().bigText(message).setSummaryText(message)).setContentText(message).setOngoing(false).setOnlyAlertOnce(true).setPriority(NotificationCompat.PRIORITY_HIGH).setContentIntent(successNotificationIntent).build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // This adds auto-cancel to the flags the builder set.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(NOTIFY_ID_PICK_COMPLETE, notification);
    }
}
