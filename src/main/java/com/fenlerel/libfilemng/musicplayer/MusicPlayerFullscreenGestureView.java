package com.fenlerel.libfilemng.musicplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

/**
 * The fullscreen player (music_player_fullscreen). Every touch also goes to the controller's
 * gesture detector, so a swipe down or fling closes it.
 */
public class MusicPlayerFullscreenGestureView extends FrameLayout {
    @Nullable
    private GestureDetectorCompat gestureDetector;

    public MusicPlayerFullscreenGestureView(Context context) {
        super(context);
    }

    public MusicPlayerFullscreenGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicPlayerFullscreenGestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGestureDetector(@Nullable GestureDetectorCompat detector) {
        gestureDetector = detector;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector only watches; the children and click listeners still get the event.
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
