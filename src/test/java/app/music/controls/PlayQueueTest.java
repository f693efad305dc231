/*
 * Plays one of three tracks, opens the play queue from the library's menu, and checks that each
 * song is listed while one.mp3 still plays and the mini player stays on screen. A single
 * touch-down on the queue's hint must hide it, and Clear queue must then show the queue's empty
 * layout without the folder's own empty text.
 */
package app.music.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;
import com.fenlerel.libfilemng.musicplayer.MusicQueueFragment;
import com.fenlerel.libfilemng.musicplayer.MusicService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

/**
 * The drawer's Music, Tracks: after a tapped song plays, the library's ⋮ → Play queue lists the queue it plays from
 * while the mini player stays; on this first opening the queue's hint covers the list until a touch; Clear queue then
 * shows only the queue's own empty message. (A class of its own: the media store of MusicLibraryTest is made once a process.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayQueueTest {
    @After
    public void stop() {
        MusicService.stopAndClear();
    }

    @Test
    public void thePlayQueueListsThePlayingSongsWithItsHintOnce() throws Exception {
        NorveTroBrowserWithDrawer a = MusicLibraryTest.launchWithSongs("one.mp3", "two.mp3", "three.mp3");
        DirFragment music = MusicLibraryTest.open(a, LibraryType.audio);
        a.findViewById(R.id.music_tracks_tab).performClick();
        // Every song reports 65 s of length and is prepared with no delay, so playback can start
        // in the shadowed player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        FileListTapTest.tap(() -> music, "one.mp3");
        // Robolectric records started services without running them; this runs the music service
        // the tap asked for.
        MusicTrackTapTest.startService();

        ToolbarMenuTest.tap(music, R.id.menu_music_queue);
        MusicQueueFragment queue = (MusicQueueFragment) a.getCurrentFragment();
        for (String song : new String[]{"one.mp3", "two.mp3", "three.mp3"})
            assertNotNull(song + " is not in the queue", FileListTapTest.row(a, song));
        assertTrue(MusicService.isPlaying && "one.mp3".equals(MusicService.getCurrentSong().getFileName()));
        DirectoryChooserFragmentTest.onScreen(a.findViewById(R.id.title_controller));

        // Half a second of main-looper time lets timed UI work run before the hint is looked up.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        View hint = a.findViewById(R.id.music_queue_hint);
        DirectoryChooserFragmentTest.onScreen(hint);
        int[] at = new int[2];
        hint.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // The hint's centre in window coordinates is dispatched to the decor view, so the touch
        // passes through the whole window as a real one would; only a down is sent, so the hint
        // must hide on first contact.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                at[0] + hint.getWidth() / 2f, at[1] + hint.getHeight() / 2f, 0));
        assertEquals(View.GONE, hint.getVisibility());

        ToolbarMenuTest.tap(queue, R.id.menu_music_clear_playing_queue);
        DirectoryChooserFragmentTest.onScreen(queue.emptyQueueLayout);
        assertFalse("the folder's empty text shows too", queue.emptyText.isShown());
    }
}
