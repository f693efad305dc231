/*
 * Prepared-listener that runs the supplied callback first and then marks the current song's file
 * entry as recently opened in OfflineFiles.
 */
package app.music.controls;

import android.media.MediaPlayer;

import app.about.OfflineFiles;
import app.accounts.files.FileEntry;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.musicplayer.MusicService;
import com.fenlerel.libfilemng.musicplayer.Song;

public final class OnPreparedAction implements MediaPlayer.OnPreparedListener
{
    public final Runnable onReady;

    public OnPreparedAction(Runnable onReady)
    {
        this.onReady = onReady;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer)
    {
        this.onReady.run();

        Song song = MusicService.getCurrentSong();

        // Each guard proceeds only when Debug.checkSilently returns false for its null test. A
        // missing song or entry therefore skips the recently-opened update, but onReady has
        // already run.
        if (!Debug.checkSilently(song == null))
        {
            FileEntry entry = song.entry;
            boolean noEntry = entry == null;

            if (!Debug.checkSilently(noEntry))
            {
                OfflineFiles.markRecentlyOpened(entry);
            }
        }
    }
}
