/*
 * Listener that calls animate() on the controller's fullscreen view on any system UI visibility
 * change, ignoring the flags passed in.
 */
package app.music.controls;

import android.view.View;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final MusicController owner;

    public SystemUiVisibilityListener(MusicController owner) {
        this.owner = owner;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        this.owner.fullscreenView.animate();
    }
}
