/*
 * Click handler that hides the controller's fullscreen view, calling hideFullscreen and nothing
 * else.
 */
package app.music.controls;

import android.view.View;

public final class ControllerHideClickListener implements View.OnClickListener {
    public final MusicController controller;

    public ControllerHideClickListener(MusicController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        this.controller.hideFullscreen();
    }
}
