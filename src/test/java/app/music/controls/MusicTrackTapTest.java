package app.music.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;
import com.fenlerel.libfilemng.musicplayer.MusicService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.ribbon.viewoptions.EntryViewHolder;

/**
 * The drawer's Music, Tracks: a tap on a song that is not the first plays it, the music service started as Android
 * starts it, and the mini player shows its title; another song tapped while one plays shows the now-playing mark on its row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicTrackTapTest {
    @After
    public void stop() {
        MusicService.stopAndClear();
    }

    @Test
    public void aTappedTrackPlays() throws Exception {
        NorveTroBrowserWithDrawer a = MusicLibraryTest.launchWithSongs("one.mp3", "two.mp3");
        DirFragment music = MusicLibraryTest.open(a, LibraryType.audio);
        a.findViewById(R.id.music_tracks_tab).performClick();
        TextView title = a.findViewById(R.id.title_controller);
        assertEquals("two", title.getText().toString());   // primed with the newest song, nothing playing
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));   // the songs' length

        EntryViewHolder row = shownRow(music, "one.mp3");
        assertNotNull("no row one.mp3", row);
        assertTrue(row.itemView.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        startService();

        assertTrue(MusicService.isPlaying && MusicService.mediaPlayer.isPlaying());
        assertEquals("one.mp3", MusicService.getCurrentSong().getFileName());
        assertEquals("one", title.getText().toString());
        DirectoryChooserFragmentTest.onScreen(title);
        // then two.mp3 tapped while one plays: its row shows the now-playing mark in place of its icon
        assertTrue(shownRow(music, "two.mp3").itemView.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("two", title.getText().toString());
        SongMenuTest.drawnAtItsCentre(shownRow(music, "two.mp3").getAnimatedIcon());
    }

    /** The listing's shown row of that name, or null. */
    private static EntryViewHolder shownRow(DirFragment music, String name) throws InterruptedException {
        EntryViewHolder row = null;
        for (EntryViewHolder r : DirectoryChooserFragmentTest.shownRows(() -> music, name))
            if (name.equals(r.entry.getName())) row = r;
        return row;
    }

    /** Starts the music service the app asked for, as Android starts it. */
    public static void startService() {
        Intent start;
        do start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (start != null && !MusicService.class.getName().equals(start.getComponent().getClassName()));
        assertNotNull("the music service is not started", start);
        Robolectric.buildService(MusicService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
