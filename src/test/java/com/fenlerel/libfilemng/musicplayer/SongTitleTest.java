package com.fenlerel.libfilemng.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.EntryMenuTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.music.controls.MusicLibraryTest;

/** A song without tags, played from its menu in the Music library, is titled by its file name without the extension in the mini player, which stays below the list. */
@RunWith(RobolectricTestRunner.class)
public class SongTitleTest {
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void anUntaggedSongIsTitledByItsName() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        NorveTroBrowserWithDrawer a = MusicLibraryTest.launchWithSongs("a.mp3", "Morning Walk.mp3");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Music/Morning Walk.mp3").setLastModified(1_000_000_000_000L));
        DirFragment music = MusicLibraryTest.open(a, LibraryType.audio);
        TextView title = a.findViewById(R.id.title_controller);
        assertEquals("a", title.getText().toString());   // the player, primed with the listing (newest first)

        EntryMenuTest.tap(EntryMenuTest.openEntryMenu(music, "Morning Walk.mp3"), R.string.music_menu_play);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        assertTrue(MusicService.isPlaying);
        assertEquals("Morning Walk", title.getText().toString());
        MusicLibraryTest.playerBelowTheList(a, music);
    }
}
