/*
 * Runnable that reapplies the controller's status bar styling, passing false and whether the
 * artwork view is visible.
 */
package app.music.controls;

import android.view.View;

public final class ControllerRefreshRunnable implements Runnable {
    public final MusicController owner;

    public ControllerRefreshRunnable(MusicController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.setStatusBarForTheme(false, owner.artworkView.getVisibility() == View.VISIBLE);
    }
}
