/*
 * Answers the entry list's playback questions from static MusicService state alone. It reports
 * whether playback is running, which entry belongs to the saved resumable session, and which entry
 * is the song playing now. Each check reads the service fields at call time, so the answers follow
 * the service as it changes.
 */
package app.actions.browse;

import android.net.Uri;

import app.accounts.files.FileEntry;
import app.backup.FileOps;
import app.music.controls.PendingPlaybackState;

import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.musicplayer.MusicService;
import com.fenlerel.libfilemng.musicplayer.Song;

import java.util.Objects;

public final class MusicEntryStateChecker implements BaseEntry.EntryActions {
    /** Whether music is playing: the entry indicator animates, otherwise it is paused. */
    @Override
    public boolean isEnabledCheck() {
        return MusicService.isPlaying;
    }

    /** The entry of the pending (resumable) playback session. */
    @Override
    public boolean matchesEntry(FileEntry fileEntry) {
        PendingPlaybackState pendingPlaybackState = MusicService.currentSession;
        if (pendingPlaybackState == null) {
            return false;
        }
        // The entry URI is compared directly with the session song's URI, and a match also needs
        // the service to report the session as resumable.
        if (!Objects.equals(fileEntry.getUri(), pendingPlaybackState.song.getUri())) {
            return false;
        }
        return MusicService.isResumable;
    }

    /** The entry of the song the service plays now. */
    @Override
    public boolean matchesEntryStrict(FileEntry fileEntry) {
        Song song = MusicService.getCurrentSong();
        if (MusicService.instance != null && song != null) {
            Uri contentUri = song.getContentUri();
            if (Objects.equals(contentUri, fileEntry.getUri())) {
                return true;
            }
            // A playing content URI also matches an entry with another scheme, such as file, when
            // that entry's openable URI equals it. Without a service instance or a current song,
            // nothing matches.
            if (Objects.equals("content", contentUri.getScheme()) && !Objects.equals(contentUri.getScheme(), fileEntry.getUri().getScheme()) && Objects.equals(FileOps.getOpenableUri(fileEntry.getUri(), fileEntry), contentUri)) {
                return true;
            }
        }
        return false;
    }
}
