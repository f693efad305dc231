/*
 * Click handler that inserts one file into the music queue at a fixed position. It builds a Song
 * from the entry and inserts it into the service playlist, then adds the same entry to the queue
 * adapter at that position. Next it renumbers entry timestamps and pushes the adapter list back to
 * the service with setPlaylist. Finally it posts the fragment's reload runnable to the UI thread.
 */
package app.music.controls;

import android.view.View;

import app.accounts.files.FileEntry;
import app.about.utils.ActivityUtils;

import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.musicplayer.MusicService;
import com.fenlerel.libfilemng.musicplayer.Song;

import java.util.Objects;

public final class AddSongClickListener implements View.OnClickListener {
    public final QueueSwipeCallback callback;
    public final FileEntry entry;
    public final int position;
    public final DirFragment fragment;

    public AddSongClickListener(QueueSwipeCallback swipeCallback, FileEntry entry, int position, DirFragment fragment) {
        this.callback = swipeCallback;
        this.entry = entry;
        this.position = position;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        QueueListAdapter adapter = callback.adapter;
        Objects.requireNonNull(adapter);
        Song song = new Song(entry);
        MusicService.playlist.insertSong(song, position);
        // Inserting at or before the playing index moves the current index on, so the same song
        // stays current: playing 3, insert at 3 (or 1), current becomes 4.
        if (position <= MusicService.currentIndex) {
            MusicService.currentIndex++;
        }
        adapter.entries.add(position, entry);
        adapter.notifyItemInserted(position);
        // Timestamps are rewritten to list order only when the insert isn't at the end: with 4
        // entries, inserting at 4 gives size 5 and position 4, so they are left as they were.
        if (position != adapter.entries.size() - 1) {
            for (int i = 0; i < adapter.entries.size(); i++) {
                adapter.entries.get(i).setTimestamp(i);
            }
        }
        callback.adapter.notifyDataSetChanged();
        MusicService.setPlaylist(callback.adapter.entries);
        ActivityUtils.runOnUiThread(fragment.reloadRunnable);
    }
}
