package app.music.controls;

import android.view.View;

import app.accounts.files.FileEntry;
import app.about.utils.ActivityUtils;

import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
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
        QueueSwipeCallback swipeCallback = this.callback;
        FileEntry fileEntry = this.entry;
        int i = this.position;
        BasicDirFragment frag = this.fragment;
        QueueListAdapter adapter = swipeCallback.adapter;
        Objects.requireNonNull(adapter);
        Song song = new Song(fileEntry);
        // The song goes in at the same position in the service playlist and in the adapter.
        MusicService.playlist.insertSong(song, i);
        // Inserting at or before the playing index moves the current index on, so the same song
        // stays current: playing 3, insert at 3 (or 1), current becomes 4.
        if (i <= MusicService.currentIndex) {
            MusicService.currentIndex++;
        }
        adapter.entries.add(i, fileEntry);
        adapter.notifyItemInserted(i);
        // Unless appended at the end, timestamps are rewritten to positions 0..n-1 to match list
        // order.
        if (i != adapter.entries.size() - 1) {
            for (int i1 = 0; i1 < adapter.entries.size(); i1++) {
                adapter.entries.get(i1).setTimestamp(i1);
            }
        }
        swipeCallback.adapter.notifyDataSetChanged();
        MusicService.setPlaylist(swipeCallback.adapter.entries);
        ActivityUtils.runOnUiThread(frag.reloadRunnable);
    }
}
