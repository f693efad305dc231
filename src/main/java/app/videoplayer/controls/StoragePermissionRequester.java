/*
 * On popup dismissal, asks for read access to external storage with request code 1, passing the
 * given DialogCallback along with the request.
 */
package app.videoplayer.controls;

import app.core.DialogCallback;
import app.about.ActivityPopup;

import com.fenlerel.tworowsmenutoolbar.CommonUtils;
import com.fenlerel.video_player.VideoPlayerActivity;

public final class StoragePermissionRequester implements ActivityPopup.DismissListener
{
    public final VideoPlayerActivity activity;
    public final DialogCallback callback;

    public StoragePermissionRequester(
            final VideoPlayerActivity activity,
            final DialogCallback callback)
    {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onDismiss(ActivityPopup popup)
    {
        CommonUtils.requestPermission(activity, "android.permission.READ_EXTERNAL_STORAGE", 1, callback);
    }
}
