package com.fenlerel.libfilemng.musicplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

/**
 * The mini player's container (musicControllerMenu). Every touch also goes to the controller's
 * gesture detector, so a swipe or fling on it opens or closes the fullscreen player.
 */
public class MusicControllerGestureView extends FrameLayout {
    @Nullable
    private GestureDetectorCompat gestureDetector;

    public MusicControllerGestureView(Context context) {
        super(context);
    }

    public MusicControllerGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicControllerGestureView(Context context, AttributeSet attrs, int defStyleAttr) {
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
