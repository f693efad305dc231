/*
 * Builds and edits the music play queue. Static helpers pull the tracks of one folder from a
 * DirFragment's loaded listing. Other helpers insert tracks right after the current one in
 * MusicService.playlist, or start playback of a sorted list through the host's MusicPlayerLogic.
 * An instance holds the song list, where each entry's timestamp is kept equal to its queue
 * position.
 */
package app.music.controls;

import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.filters.MusicPlayerTryToPlayFilter;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.musicplayer.MusicPlayerLogic;
import com.fenlerel.libfilemng.musicplayer.MusicQueueEntry;
import com.fenlerel.libfilemng.musicplayer.MusicService;
import com.fenlerel.libfilemng.musicplayer.Song;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.accounts.files.FileEntry;
import app.about.utils.ActivityUtils;
import app.core2.BaseApplication;
import e.k.navigation.open.FileBrowserHost;
import app.ribbon.viewoptions.FileSorter;
import app.ribbon.viewoptions.LoadResult;

import java.util.ArrayList;
import java.util.List;

public class MusicQueue
{
    public List<Song> songs = new ArrayList<>();

    /**
     * When set, the next insertSong clears the queue before inserting and then resets this flag; a
     * new song list (setSongs) resets it too.
     */
    public boolean needsReset = false;

    /**
     * Returns the loaded entries whose parent URI equals uri, sorted by name. It returns null when
     * the loader has no result or no entry list yet.
     */
    public static
    @Nullable
    List<FileEntry> getTracksForUri(Uri uri, DirFragment dirFragment)
    {
        LoadResult loadResult = dirFragment.getDirLoader().getResult();
        if (loadResult == null) // No content loaded yet.
            return null;

        // The filtered list takes precedence, so the active filter limits what is queued.
        List<FileEntry> entries = loadResult.filteredEntries != null ? loadResult.filteredEntries : loadResult.allEntries;
        if (entries == null)
            return null;

        List<FileEntry> result = new ArrayList<>();
        for (FileEntry fe : entries)
        {
            if (!fe.getParentUri().equals(uri))
                continue;

            result.add(fe);
        }

        FileSorter.sort(result, DirSort.Name, false);

        return result;
    }

    /**
     * Inserts the tracks at consecutive positions starting just after MusicService.currentIndex,
     * so they play next in list order. For example, with current index 3, three tracks land at 4,
     * 5 and 6.
     */
    public static void enqueueTracks(List<FileEntry> songs, @Nullable DirSort sort, boolean inReverse)
    {
        int associated = MusicService.currentIndex;
        // An index of -1 means nothing is current, and insertion starts at 0; anything lower
        // aborts with no toast.
        if (associated < -1)
            return;

        int toInsert = associated + 1;

        if (sort != null)
            FileSorter.sort(songs, sort, false);

        if (inReverse)
            songs = CommonUtils.reverseList(songs, 0);

        for (FileEntry fe : songs)
        {
            Song s = new Song(new MusicQueueEntry(fe));
            MusicService.playlist.insertSong(s, toInsert++);
        }

        Toast.makeText(BaseApplication.get(), BaseApplication.get().getResources().getQuantityString(R.plurals.music_player_tracks_added_message, songs.size(), songs.size()), Toast.LENGTH_SHORT).show();
    }

    /**
     * The host must be an NorveTroBrowserWithDrawer, otherwise an assertion error is thrown.
     * Playback starts from the first track after sorting and reversing.
     */
    public static void playTracks(Uri uri, List<FileEntry> tracks, DirFragment dirFragment, DirSort sort, boolean inReverse)
    {
        MusicPlayerTryToPlayFilter filter = MusicPlayerLogic.musicTryToPlayFilter;
        FileBrowserHost host = dirFragment.host;
        if (!(host instanceof NorveTroBrowserWithDrawer))
            throw Debug.newAssertionError();

        MusicPlayerLogic musicPlayerLogic = ((NorveTroBrowserWithDrawer) host).musicPlayerLogic;

        // Sorting happens before reversal, so inReverse flips the sorted order.
        if (sort != null)
            FileSorter.sort(tracks, sort, false);

        if (inReverse)
            tracks = CommonUtils.reverseList(tracks, 0);

        // If the built list is empty, a toast is shown and playback does not start.
        List<Song> songList = musicPlayerLogic.buildSongList(tracks);
        if (songList.isEmpty())
        {
            BaseApplication.showShortToast(R.string.dropbox_stderr);
            return;
        }

        // Playback starts at the first built song, with uri passed along as the queue's location.
        musicPlayerLogic.playEntry(songList, songList.get(0).entry, uri, false, false);
        ActivityUtils.runOnUiThread(dirFragment.uiUpdate);
        dirFragment.onTracksAdded();
    }

    /**
     * Index -1 appends. Larger indexes are clamped to the size, so with three songs, index 5
     * becomes 3. Other negative indexes are rejected by List.add. After an insert at a position,
     * every later entry's timestamp is renumbered to its new position. For example, inserting at 1
     * in a queue of three gives positions 2 and 3 to the old entries at 1 and 2.
     */
    public boolean insertSong(Song song, int index)
    {
        if (needsReset)
        {
            songs.clear();
            needsReset = false;
        }

        FileEntry fileEntry = song.entry;
        int currentCount = songs.size();
        // Clamp to the end of the queue.
        index = index < currentCount ? index : currentCount;
        if (fileEntry != null)
            fileEntry.setTimestamp(index == -1 ? currentCount : index);

        if (index != -1)
        {
            songs.add(index, song);
            // Shift all following entries.
            for (int i = index + 1; i < songs.size(); i++)
                songs.get(i).entry.setTimestamp(i);
            return true;
        }
        else
            return songs.add(song);
    }

    /**
     * The given list is adopted by reference, not copied, and null becomes an empty list.
     */
    public void setSongs(@Nullable List<Song> list)
    {
        if (list == null)
            list = new ArrayList<>();
        songs = list;
        needsReset = false;
    }
}
