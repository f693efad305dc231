/*
 * Passes each touch on the video surface to the fragment's gesture detector and then shows the
 * controls. It returns false, leaving the event unconsumed for other handlers.
 */
package app.videoplayer.controls;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import com.fenlerel.video_player.VideoPlayer;
import com.fenlerel.video_player.VideoPlayerFragment;

import kotlin.jvm.internal.Intrinsics;

public final class VideoTouchListener implements View.OnTouchListener {
    public final VideoPlayerFragment fragment;

    public VideoTouchListener(VideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(event, "event");
        // A fragment whose detector or player was never set throws, as a Kotlin lateinit access
        // would.
        GestureDetectorCompat gestureDetectorCompat = fragment.detector;
        if (gestureDetectorCompat != null) {
            gestureDetectorCompat.onTouchEvent(event);
            // When the finger lifts, overlays are hidden 500 ms later.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                VideoPlayer videoPlayer = fragment.videoPlayer;
                if (videoPlayer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                    throw null;
                }
                // The hide is posted on the video view, and the lambda captures the player read at
                // this moment.
                videoPlayer.videoView.postDelayed(() -> videoPlayer.hideOverlays(), 500L);
            }
            VideoPlayer videoPlayer2 = fragment.videoPlayer;
            if (videoPlayer2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                throw null;
            }
            // The controls are shown on every touch event, including moves and the lift.
            videoPlayer2.showControls(true);
            return false;
        }
        Intrinsics.throwUninitializedPropertyAccessException("gestureDetector");
        throw null;
    }
}
