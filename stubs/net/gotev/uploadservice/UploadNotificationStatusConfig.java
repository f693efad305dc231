/*
 * Stand-in for net.gotev.uploadservice.UploadNotificationStatusConfig (gotev
 * android-upload-service 3.x, not served here): title, message, icon and auto-clear of one state.
 */
package net.gotev.uploadservice;

import java.io.Serializable;

public class UploadNotificationStatusConfig implements Serializable {
    public String title;
    public String message;
    public int iconResourceID;
    public boolean autoClear;
}
