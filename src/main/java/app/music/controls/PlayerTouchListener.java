/*
 * Touch listener that forwards every event to the controller's onTouchEvent and returns its
 * result. It also sets blockFling to true from a press until the gesture ends.
 */
package app.music.controls;

import android.view.MotionEvent;
import android.view.View;

import java.util.Objects;

public final class PlayerTouchListener implements View.OnTouchListener {
    public final MusicController controller;

    public PlayerTouchListener(MusicController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        Objects.requireNonNull(controller);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                controller.blockFling = true;
                return controller.onTouchEvent(motionEvent);
            case MotionEvent.ACTION_UP:
            // Cancel clears the flag just as up does, so an interrupted gesture doesn't leave
            // flings blocked.
            case MotionEvent.ACTION_CANCEL:
                controller.blockFling = false;
                return controller.onTouchEvent(motionEvent);
            default:
                return controller.onTouchEvent(motionEvent);
        }
    }
}
