/*
 * Stand-in for net.gotev.uploadservice.UploadNotificationConfig (gotev android-upload-service 3.x,
 * not served here): the notification settings for an upload in progress, completed, failed and
 * cancelled.
 */
package net.gotev.uploadservice;

import java.io.Serializable;

public class UploadNotificationConfig implements Serializable {
    private final UploadNotificationStatusConfig progress = new UploadNotificationStatusConfig();
    private final UploadNotificationStatusConfig completed = new UploadNotificationStatusConfig();
    private final UploadNotificationStatusConfig error = new UploadNotificationStatusConfig();
    private final UploadNotificationStatusConfig cancelled = new UploadNotificationStatusConfig();

    public UploadNotificationStatusConfig getProgress() {
        return progress;
    }

    public UploadNotificationStatusConfig getCompleted() {
        return completed;
    }

    public UploadNotificationStatusConfig getError() {
        return error;
    }

    public UploadNotificationStatusConfig getCancelled() {
        return cancelled;
    }
}
