/*
 * Touch listener that forwards events to the owner only while its fullscreen view is GONE and
 * returns the owner's result. While that view is VISIBLE or INVISIBLE, it consumes every event by
 * returning true.
 */
package app.music.controls;

import android.view.MotionEvent;
import android.view.View;

public final class TouchInterceptListener implements View.OnTouchListener {

    public final MusicController owner;

    public TouchInterceptListener(MusicController owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {

        int visibility = this.owner.fullscreenView.getVisibility();

        boolean result = true;

        if (visibility == View.GONE) {

            result = this.owner.onTouchEvent(event);
        }

        return result;
    }
}
