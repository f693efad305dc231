/*
 * Handles taps on the player screen: when the player reports its own controls as not visible, it
 * flips the fragment's controls and the system bars together, hiding both if the controls are
 * showing and showing both otherwise. When the player reports them visible, the tap does nothing.
 */
package app.videoplayer.controls;

import android.view.View;

import com.fenlerel.video_player.VideoPlayer;
import com.fenlerel.video_player.VideoPlayerFragment;

import kotlin.jvm.internal.Intrinsics;

public final class ControlsClickListener implements View.OnClickListener {

    public final VideoPlayerFragment fragment;

    public ControlsClickListener(VideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");

        VideoPlayer videoPlayer = fragment.videoPlayer;
        // An uninitialised videoPlayer or controls property ends the tap with an
        // UninitializedPropertyAccessException naming that property.
        if (videoPlayer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
            throw null;
        }
        if (!videoPlayer.isControlsVisible()) {
            VideoPlayerControls controls = fragment.controls;
            if (controls != null) {
                // Controls and system UI are switched in the same branch, so a tap leaves them
                // both shown or both hidden.
                if (controls.controlsVisible) {
                    controls.hide();

                    fragment.hideSystemUi();
                } else {
                    controls.show();
                    fragment.showSystemUi();
                }

            } else {
                Intrinsics.throwUninitializedPropertyAccessException("controls");
                throw null;
            }

        }
    }
}
