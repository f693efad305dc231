/*
 * Directory loader that lists the music service playlist as queue entries. Each song's entry is
 * wrapped in MusicQueueEntry unless it already is one, and songs without an entry are resolved
 * from their URI. Songs whose URI is null or doesn't resolve are skipped, so the result can be
 * shorter than the playlist.
 */
package app.music.controls;

import android.net.Uri;

import app.accounts.files.FileEntry;
import app.backup.FileOps;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;

import com.fenlerel.libfilemng.musicplayer.MusicQueueEntry;
import com.fenlerel.libfilemng.musicplayer.MusicService;
import com.fenlerel.libfilemng.musicplayer.Song;

import java.util.ArrayList;
import java.util.Iterator;

public class QueueLoader extends DirLoader {
    @Override
    public LoadResult loadData2(DirState dirState) throws Throwable {
        ArrayList<FileEntry> result = new ArrayList<>();
        // When the playlist is flagged for reset, its songs are cleared first, so the result is
        // empty.
        if (MusicService.playlist.needsReset) {
            MusicService.playlist.songs.clear();
        }
        Iterator<Song> iterator = MusicService.playlist.songs.iterator();
        while (iterator.hasNext()) {
            Song song = iterator.next();
            FileEntry entry = song.entry;
            if (entry != null) {
                // Existing MusicQueueEntry objects are reused rather than wrapped a second time.
                if (!(entry instanceof MusicQueueEntry)) {
                    entry = new MusicQueueEntry(entry);
                }
                result.add(entry);
            } else {
                Uri uri = song.getEntryUri();
                if (uri == null) continue;
                FileEntry resolved = FileOps.resolveEntry(uri, null, null);
                if (resolved == null) continue;
                result.add(new MusicQueueEntry(resolved));
            }
        }
        return new LoadResult(result);
    }
}
