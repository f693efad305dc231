package com.fenlerel.libfilemng.fragment.base;

import static org.junit.Assert.*;

import androidx.fragment.app.Fragment;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.musicplayer.MusicService;
import com.fenlerel.libfilemng.musicplayer.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.accounts.files.FileEntry;
import app.actions.browse.MusicDirHandler;

/**
 * Music inside a folder listing: the listing's delegate is the app's music handler, and "add to queue" on the
 * selected songs puts them at the end of the play queue, in the listing's order.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicInListingTest {
    @Test
    public void selectedSongsAreAddedToTheQueue() throws Exception {
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        File dir = StorageTestSupport.freshFile("music-");
        assertTrue(dir.mkdirs());
        for (String n : new String[]{"b.mp3", "a.mp3", "notes.txt"})
            assertTrue(new File(dir, n).createNewFile());
        Fragment shown = StorageTestSupport.openInLauncher(dir);
        assertTrue(String.valueOf(shown), shown instanceof DirFragment);
        DirFragment f = (DirFragment) shown;
        assertTrue(String.valueOf(f.delegate), f.delegate instanceof MusicDirHandler);

        // The listing as the fragment's loader delivers it.
        f.onLoaded(f.getDirLoader().loadInBackground());
        assertEquals(3, f.selection.allEntries.size());
        for (FileEntry e : f.selection.allEntries.values())
            if (e.getName().endsWith(".mp3")) f.selection.toggle(e);
        MusicService.playlist.songs.clear();

        f.onMenuItemSelected(new RoboMenuItem(R.id.music_add_to_queue));

        List<String> queued = new ArrayList<>();
        for (Song s : MusicService.playlist.songs) queued.add(s.getFileName());
        assertEquals(Arrays.asList("a.mp3", "b.mp3"), queued);
        assertTrue("the selection is cleared", f.selection.isEmpty());
        ShadowLooper.idleMainLooper();
    }
}
