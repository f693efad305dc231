/*
 * Callback that opens music in the player once a URI is resolved. The parent of the resolved URI
 * is opened, and the stored original URI is the fallback when resolution gives null or the
 * resolved URI has no parent.
 */
package app.music.controls;

import android.net.Uri;

import app.backup.FileOps;

import com.fenlerel.libfilemng.musicplayer.MusicPlayerLogic;

import java.util.Objects;

public final class MusicUriCallback implements FileOps.UriCallback {
    public final MusicPlayerLogic player;
    public final Uri uri;

    public MusicUriCallback(MusicPlayerLogic player, Uri uri) {
        this.player = player;
        this.uri = uri;
    }

    @Override
    public final void onUriResolved(Uri resolvedUri) {
        Objects.requireNonNull(player);
        if (resolvedUri == null) {
            player.openUriInPlayer(uri);
            return;
        }
        Uri parent = FileOps.getParentUri(resolvedUri);
        if (parent == null) {
            player.openUriInPlayer(uri);
        } else {
            player.openUriInPlayer(parent);
        }
    }
}
