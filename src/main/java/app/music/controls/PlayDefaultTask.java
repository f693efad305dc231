/*
 * Runnable that has the owner's host open FileEntry.srfUri with a null second argument and the
 * stored args; owner.host must be set when it runs.
 */
package app.music.controls;

import android.os.Bundle;

import app.accounts.files.FileEntry;

public final class PlayDefaultTask implements Runnable {

    public final MusicController owner;
    public final Bundle args;

    public PlayDefaultTask(MusicController owner, Bundle args) {
        this.owner = owner;
        this.args = args;
    }

    @Override
    public final void run() {
        owner.host.openUri(FileEntry.srfUri, null, args);
    }
}
