/*
 * Click handler whose only effect is to hide the controller's fullscreen view through
 * hideFullscreen.
 */
package app.music.controls;

import android.view.View;

public final class ControllerCloseClickListener implements View.OnClickListener {
    public final MusicController controller;

    public ControllerCloseClickListener(MusicController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        this.controller.hideFullscreen();
    }
}
