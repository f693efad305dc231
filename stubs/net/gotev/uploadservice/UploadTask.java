/*
 * Stand-in for net.gotev.uploadservice.UploadTask (gotev android-upload-service 3.x, not served
 * here): a task reads its parameters in init and does its work in upload(); run() retries a failed
 * upload with the service's back-off settings until it succeeds, is cancelled, or maxRetries runs out;
 * then onError gets the last failure. updateNotification shows one state's notification.
 */
package net.gotev.uploadservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

public abstract class UploadTask implements Runnable {
    protected UploadService service;
    protected UploadTaskParameters params;
    protected volatile boolean shouldContinue = true;

    protected void init(UploadService service, Intent intent) throws IOException {
        this.service = service;
        this.params = (UploadTaskParameters) intent.getSerializableExtra(UploadService.PARAM_TASK_PARAMETERS);
        if (this.params == null)
            throw new IOException("no task parameters");
    }

    /** The upload itself; a thrown exception counts as a failed attempt. */
    protected abstract void upload() throws Exception;

    /** Called once when the upload failed for good (retries used up). */
    protected void onError(Exception exception) {
        Log.e("UploadTask", "upload " + params.id + " failed", exception);
    }

    /** Shows statusConfig's title and message in this upload's notification. */
    protected void updateNotification(UploadNotificationStatusConfig statusConfig) {
        if (statusConfig == null || service == null)
            return;
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null)
            return;
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("uploads", "Uploads", NotificationManager.IMPORTANCE_LOW));
            b = new Notification.Builder(service, "uploads");
        } else {
            b = new Notification.Builder(service);
        }
        b.setContentTitle(statusConfig.title).setContentText(statusConfig.message)
                .setSmallIcon(statusConfig.iconResourceID != 0 ? statusConfig.iconResourceID : android.R.drawable.stat_sys_upload)
                .setAutoCancel(statusConfig.autoClear);
        nm.notify(params.id != null ? params.id.hashCode() : 0, b.build());
    }

    public void cancel() {
        shouldContinue = false;
    }

    @Override
    public final void run() {
        int attempts = 0;
        long wait = UploadService.INITIAL_RETRY_WAIT_TIME;
        while (shouldContinue) {
            try {
                upload();
                return;
            } catch (Throwable t) {
                attempts++;
                if (!shouldContinue)
                    return;
                if (attempts > params.maxRetries) {
                    onError(t instanceof Exception ? (Exception) t : new Exception(t));
                    return;
                }
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
                wait = Math.min(wait * UploadService.BACKOFF_MULTIPLIER, UploadService.MAX_RETRY_WAIT_TIME);
            }
        }
    }
}
