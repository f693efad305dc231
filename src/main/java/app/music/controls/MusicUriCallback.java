package app.music.controls;

import android.net.Uri;

import app.backup.FileOps;

import com.fenlerel.libfilemng.musicplayer.MusicPlayerLogic;

import java.util.Objects;

public final class MusicUriCallback implements FileOps.UriCallback {
    public final MusicPlayerLogic player;
    public final Uri uri;

    public MusicUriCallback(MusicPlayerLogic player2, Uri uri2) {
        this.player = player2;
        this.uri = uri2;
    }

    @Override
    public final void onUriResolved(Uri uri2) {
        MusicPlayerLogic p = this.player;
        Uri y = this.uri;
        Objects.requireNonNull(p);
        // Opens the folder that holds the resolved uri, falling back to the original uri when
        // resolution gives null or no parent.
        if (uri2 == null) {
            p.openUriInPlayer(y);
            return;
        }
        Uri parent = FileOps.getParentUri(uri2);
        if (parent == null) {
            p.openUriInPlayer(y);
        } else {
            p.openUriInPlayer(parent);
        }
    }
}
