/*
 * Runs one file download as a progress task of the PrivoVia service and, when an offline-download
 * listener is attached, registers the result as available offline. The service hands in an
 * ActivityProvider through setActivityProvider, which starts run on a background executor; run
 * creates an encrypted downloader into the offline files directory and reports progress,
 * completion and cancellation through its listener. taskState is the shared progress record
 * published to the notification, and its cancelled flag is set true while the download runs and
 * false once it ends. cancel reads that flag to decide whether to stop the downloader or tell the
 * pending listener.
 */
package app.versions.conflict;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.fenlerel.android.ui.modaltaskservice.PrivoViaProgressActivity;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.pending.PendingEventsIntentService;

import app.about.utils.ActivityUtils;
import app.anon.NotificationHelper;
import app.backup.FileOps;
import app.core2.BaseApplication;
import app.download.task.DownloadListener;
import app.errors.ErrorUtils;
import app.files.offline.OfflineFileHelper;
import app.files.offline.OfflineFilesDatabase;
import app.privovia.ActivityProvider;
import app.privovia.PrivoVia;
import app.privovia.PrivoViaRunner;
import app.privovia.PrivoViaService;
import app.privovia.ProgressInfo;
import download.ItemMarker;

public class FileDownloadTask implements Runnable, PrivoVia {
    public Intent intent;
    public int taskId;
    public ProgressInfo taskState;
    public download.FileDownloadTask downloader;
    public ItemMarker pendingListener;
    public boolean showHideButton = false;
    public String errorText;
    public boolean finished;
    public boolean cancelled;
    public long lastUpdate;
    public ActivityProvider taskCallback;

    /**
     * Progress starts at 0 of 1000, the same scale the downloader's onProgress uses, until the
     * real size is known; the title is the FILE_NAME extra of the intent.
     */
    public FileDownloadTask(Intent intent, Uri attachment, int taskId) {
        this.intent = intent;
        this.taskId = taskId;
        taskState = new ProgressInfo();
        taskState.title = getFileName();
        taskState.max = 1000L;
        taskState.progress = 0L;

    }

    public final String getFileName() {
        return intent.getStringExtra("com.fenlerel.office.OfficeIntent.FILE_NAME");
    }

    @Override
    public void resume() {
        ((PrivoViaService.TaskNotification) taskCallback).publishProgress(taskState);
    }

    /**
     * If the download is running and a downloader exists, its cancelled flag is raised and the
     * reference dropped; otherwise, with the flag false, a pending listener is told the download
     * was cancelled and then detached. The value returned by isCancelled is set in both cases.
     */
    @Override
    public void cancel() {
        cancelled = true;
        if (taskState.cancelled && downloader != null) {
            downloader.cancelled = true;
            downloader = null;
        } else if (!taskState.cancelled && pendingListener != null) {
            ((PendingEventsIntentService.OfflineDownloadListener) pendingListener).onDownloadCancelled(taskId);
            pendingListener = null;
        }
    }

    @Override
    public boolean isForegroundTask() {
        return finished;
    }

    @Override
    public int getId() {
        return taskId;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setActivityProvider(ActivityProvider task) {
        // The callback must be stored before run is scheduled, because the download listener casts
        // and calls it on the background thread.
        this.taskCallback = task;
        ActivityUtils.backgroundExecutor.execute(this);
    }

    @Override
    public void onActivityReady() {
    }

    @Override
    public boolean foregroundTask() {
        return true;
    }

    @Override
    public NotificationCompat.Builder createNotification(Class<? extends PrivoViaService> serviceClass, CharSequence bigText, boolean ongoing) {
        int id = taskId;
        Context context = BaseApplication.get();
        NotificationCompat.Builder builder = NotificationHelper.newServiceNotificationBuilder();
        Intent progressIntent = new Intent(PrivoViaProgressActivity.ACTION_PROGRESS);
        progressIntent.setComponent(ActivityUtils.getPrivoViaActivityComponent());
        progressIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        progressIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        progressIntent.putExtra("taskId", id);
        progressIntent.putExtra("default_message", getFileName());
        progressIntent.putExtra("show_error", errorText != null);
        progressIntent.putExtra("error_text", errorText);
        progressIntent.putExtra("show_hide_button", showHideButton);
        PendingIntent pendingIntent = ErrorUtils.createActivityPendingIntent(id, progressIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentTitle(context.getText(R.string.file_downloading))
                .setProgress(0, 0, false).setWhen(System.currentTimeMillis()).setContentText(bigText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bigText)).setOnlyAlertOnce(true)
                .setOngoing(true);
        builder.setContentIntent(pendingIntent);
        return builder;
    }

    @Override
    public String getNotificationText() {
        return getFileName();
    }

    @Override
    public void attachActivity(PrivoViaService service, Activity activity) {
        service.setTaskActivity(taskId, activity);
    }

    @Override
    public boolean isNotificationAllowed() {
        return true;
    }

    @Override
    public void run() {
        // Marks the download as running for cancel; the listener resets it when the download
        // finishes or is cancelled.
        taskState.cancelled = true;

        downloader = new download.FileDownloadTask(intent, OfflineFileHelper.getOfflineFilesDir(), null);
        downloader.encrypted = true;
        downloader.listener = new DownloadListener() {
            @Override
            public void onFinished() {
                ((PrivoViaRunner) taskCallback).finishTask();
                taskState.cancelled = false;
                // Only with an attached offline listener is the result recorded: the file path and
                // revision are stored for the remote URI, any matching local offline entry is
                // updated, a file_download_finished broadcast carries the URI, and the listener's
                // finishedSignal is opened last, after the records and the broadcast.
                if (pendingListener != null) {
                    String filePath = downloader.filePath;
                    String revision = downloader.sourceText;
                    PendingEventsIntentService.OfflineDownloadListener listener =
                            (PendingEventsIntentService.OfflineDownloadListener) pendingListener;
                    new StringBuilder("Finished  ").append(listener.fileUri).append(" filePath ").append(filePath)
                            .append(" revision ").append(revision).toString();
                    Uri uri = listener.fileUri;
                    FileOps.offlineFiles.addFileAvailableOfflinePath(uri, filePath, revision);
                    Uri localUri = OfflineFilesDatabase.getInstance().findLocalUri(uri, true);
                    if (localUri != null) {
                        OfflineFilesDatabase.getInstance().updateEntry(localUri, true);
                    }
                    Intent finishedIntent = new Intent("file_download_finished");
                    finishedIntent.putExtra("file_uri", uri);
                    BroadcastHelper.broadcastManager.sendBroadcast(finishedIntent);
                    listener.finishedSignal.open();
                }
            }
            @Override
            public void onProgress(int progress) {
                long cur = System.currentTimeMillis();
                // Updates are throttled to one per 50 ms, except the final value 1000, which is
                // always published. Progress arrives on a 0..1000 scale and is rescaled to
                // kilobytes: with totalSize 2,048,000 bytes, max becomes 2000 and progress 500
                // gives 500 * 2000 / 1000 = 1000.
                if (cur - lastUpdate > 50 || progress == 1000) {
                    lastUpdate = cur;
                    taskState.max = downloader.totalSize / 1024;
                    taskState.progress = progress * taskState.max / 1000;
                    ((PrivoViaService.TaskNotification) taskCallback).publishProgress(taskState);
                }
            }
            @Override
            public void onCancelled() {
                // Ends the running state and, if a pending listener is attached, reports the
                // cancellation with this task's id.
                taskState.cancelled = false;
                if (pendingListener != null) {
                    ((PendingEventsIntentService.OfflineDownloadListener) pendingListener).onDownloadCancelled(taskId);
                }
            }
        };
        downloader.start();
    }
}
