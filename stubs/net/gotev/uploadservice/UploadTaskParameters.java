/*
 * Stand-in for net.gotev.uploadservice.UploadTaskParameters (gotev android-upload-service 3.x, not
 * served here): the id, retry count and notification settings of one upload.
 */
package net.gotev.uploadservice;

import java.io.Serializable;

public class UploadTaskParameters implements Serializable {
    public String id;
    public String serverUrl;
    public int maxRetries;
    public UploadNotificationConfig notificationConfig;
}
