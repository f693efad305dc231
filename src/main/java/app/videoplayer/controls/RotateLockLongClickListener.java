/*
 * Long-pressing the rotate-lock button clears an active orientation lock and returns the player to
 * free sensor rotation with a toast. The tap handler in ControlsClickListener2 is what sets the
 * lock.
 */
package app.videoplayer.controls;

import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.fenlerel.filemano.R;

/**
 * OnLongClickListener
 */
public final class RotateLockLongClickListener implements View.OnLongClickListener {
    public final VideoPlayerControls controls;

    public RotateLockLongClickListener(VideoPlayerControls controls) {
        this.controls = controls;
    }

    @Override
    public final boolean onLongClick(View view) {
        VideoPlayerControls ctrl = this.controls;
        // Returns true only when a lock was cleared, which consumes the press. It returns false
        // when the player is gone or no lock is on, leaving the press unconsumed.
        if (ctrl.playerRef.get() != null) {
            if (view == ctrl.rotateLockButton) {
                if (ctrl.rotationLocked) {
                    if (ctrl.rotationLocked) {
                        // Back to free sensor rotation. The player's requestedOrientation and
                        // singleItemMode are reset to match.
                        ctrl.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        ctrl.rotationLocked = false;
                        ctrl.playerRef.get().singleItemMode = ctrl.rotationLocked;
                        ctrl.playerRef.get().requestedOrientation =
                                ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                        ctrl.rotateLockButton.setActivated(false);
                        // The toast sits at bottom centre, 190 px up, like the player's other
                        // toasts.
                        Toast t = Toast.makeText(ctrl.activity, R.string.video_orientation_reset, Toast.LENGTH_LONG);
                        t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 190);
                        t.show();
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
