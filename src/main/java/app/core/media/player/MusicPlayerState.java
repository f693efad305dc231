package app.core.media.player;

import android.net.Uri;

import androidx.annotation.Nullable;

import app.prinevan.UriProviders;

/**
 * What the music player is playing from, for list entries that mark the playing folder. The value
 * is the one the player publishes through UriProviders.defaultSource (FCApp sets it to
 * MusicService.currentUriProvider).
 */
public final class MusicPlayerState {

    public static final Source defaultSource = new Source();

    private MusicPlayerState() {
    }

    public static final class Source {
        /** The folder the player is playing from, or null when nothing plays. */
        @Nullable
        public Uri getCurrentFolderUri() {
            return UriProviders.defaultSource.get();
        }
    }
}
