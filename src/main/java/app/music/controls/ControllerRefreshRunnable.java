package app.music.controls;

import android.view.View;

public final class ControllerRefreshRunnable implements Runnable {
    public final MusicController owner;

    public ControllerRefreshRunnable(MusicController r) {
        this.owner = r;
    }

    @Override
    public final void run() {
        MusicController r = this.owner;
        // Status bar styling depends on whether the artwork is currently visible.
        r.setStatusBarForTheme(false, r.artworkView.getVisibility() == View.VISIBLE);
    }
}
