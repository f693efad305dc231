/*
 * Mirrors every visibility change of the player controls onto the fragment's system UI, showing
 * the system bars when the controls appear and hiding them when the controls go away.
 */
package app.videoplayer.controls;

import com.fenlerel.video_player.VideoPlayerFragment;

import kotlin.jvm.internal.Intrinsics;

public final class ControlsVisibilityListener implements VideoPlayerControls.VisibilityListener {

    public final VideoPlayerFragment fragment;

    public ControlsVisibilityListener(VideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onVisibilityChanged(boolean show) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");

        if (show) {
            fragment.showSystemUi();
        } else {
            fragment.hideSystemUi();
        }
    }
}
