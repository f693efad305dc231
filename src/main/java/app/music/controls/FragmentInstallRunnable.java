/*
 * Runnable that has the controller's host activity open the player URI, passing null and the
 * stored bundle.
 */
package app.music.controls;

import android.os.Bundle;

import app.accounts.files.FileEntry;

public final class FragmentInstallRunnable implements Runnable {
    public final MusicController controller;
    public final Bundle bundle;

    public FragmentInstallRunnable(MusicController controller, Bundle bundle) {
        this.controller = controller;
        this.bundle = bundle;
    }

    @Override
    public final void run() {
        controller.host.openUri(FileEntry.PLAYER_URI, null, bundle);
    }
}
