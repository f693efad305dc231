/*
 * Stateless runnable shared through INSTANCE. When the current song's entry is a container, it
 * stops and clears playback and hides the player UI; with no song, no entry or a non-container
 * entry it does nothing.
 */
package app.music.controls;

import app.accounts.files.FileEntry;

import com.fenlerel.libfilemng.musicplayer.MusicService;
import com.fenlerel.libfilemng.musicplayer.Song;

public final class EnsureSongReadyTask implements Runnable
{
    public static final EnsureSongReadyTask INSTANCE = new EnsureSongReadyTask();

    @Override
    public final void run()
    {
        Song song = MusicService.getCurrentSong();
        FileEntry entry = null;

        if (song != null)
        {
            entry = song.entry;
        }

        if (entry != null && entry.isContainer())
        {
            MusicService.stopAndClear();

            MusicService.hideMediaPlayerUi();
        }
    }
}
