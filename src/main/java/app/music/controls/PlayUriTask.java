/*
 * Runnable that has the owner's host open the stored URI with a null second argument and the
 * stored args; owner.host must be non-null when it runs.
 */
package app.music.controls;

import android.net.Uri;
import android.os.Bundle;

public final class PlayUriTask implements Runnable {

    public final MusicController owner;
    public final Uri uri;
    public final Bundle args;

    public PlayUriTask(MusicController owner, Uri uri, Bundle args) {
        this.owner = owner;
        this.uri = uri;
        this.args = args;
    }

    @Override
    public final void run() {
        owner.host.openUri(this.uri, null, this.args);
    }
}
