package com.fenlerel.libfilemng.fragment.base;

import static org.junit.Assert.*;

import android.os.Environment;

import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.musicplayer.MusicService;
import com.fenlerel.libfilemng.musicplayer.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.music.controls.MusicLibraryTest;

/**
 * The Music library's selection bar: "Add to queue" on the selected songs puts them at the end of the play queue,
 * in the order the listing shows them (date modified, newest first), and ends the selection.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicInListingTest {
    @Test
    public void selectedSongsAreAddedToTheQueue() throws Exception {
        NorveTroBrowserWithDrawer a = MusicLibraryTest.launchWithSongs("b.mp3", "a.mp3", "c.mp3");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Music/b.mp3").setLastModified(1_000_000_000_000L));   // the oldest
        DirFragment music = MusicLibraryTest.open(a, LibraryType.audio);
        MusicService.playlist.songs.clear();

        EntryMenuTest.tapInSelectionBar(music, R.id.music_add_to_queue, "b.mp3", "a.mp3");

        List<String> queued = new ArrayList<>();
        for (Song s : MusicService.playlist.songs) queued.add(s.getFileName());
        assertTrue("a.mp3 shown first", FileListTapTest.row(a, "a.mp3").getAdapterPosition() < FileListTapTest.row(a, "b.mp3").getAdapterPosition());
        assertEquals(Arrays.asList("a.mp3", "b.mp3"), queued);
        assertNull("the bar stays", a.toolbarController.actionMode);
        assertTrue("the selection stays", music.selection.isEmpty());
    }
}
