package com.fenlerel.libfilemng.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.DirFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.accounts.files.FileEntry;

/** A song without tags is titled by its file name without the extension (mini player, notification). */
@RunWith(RobolectricTestRunner.class)
public class SongTitleTest {
    @Test
    public void anUntaggedSongIsTitledByItsName() throws Exception {
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        File dir = StorageTestSupport.freshFile("music-");
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, "Morning Walk.mp3").createNewFile());
        DirFragment f = (DirFragment) StorageTestSupport.openInLauncher(dir);
        f.onLoaded(f.getDirLoader().loadInBackground());
        for (FileEntry e : f.selection.allEntries.values())
            f.selection.toggle(e);
        MusicService.playlist.songs.clear();

        f.onMenuItemSelected(new RoboMenuItem(R.id.music_add_to_queue));

        assertEquals("Morning Walk", MusicService.playlist.songs.get(0).getTitle());
        assertEquals("Morning Walk.mp3", MusicService.playlist.songs.get(0).getFileName());
        ShadowLooper.idleMainLooper();
    }
}
