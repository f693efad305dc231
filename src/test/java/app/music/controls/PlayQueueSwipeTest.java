package app.music.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The play queue of a.mp3 to d.mp3 with c.mp3 playing: a.mp3 swiped away and back by the snackbar's Undo leaves c.mp3
 * the song shown and playing; the playing c.mp3 swiped away plays the next one, d.mp3; d.mp3, the last, swiped away
 * after more than 5 s plays the one before, b.mp3.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayQueueSwipeTest {
    @After
    public void stop() {
        MusicService.stopAndClear();
    }

    @Test
    public void aSwipedSongLeavesTheQueueAndUndoBringsItBack() throws Exception {
        MusicQueueFragment queue = playQueue("c.mp3", "a.mp3", "b.mp3", "c.mp3", "d.mp3");
        TextView title = queue.requireActivity().findViewById(R.id.title_controller);

        finger(queue, "a.mp3", 0, 0.8f, 0);
        View undo = queue.requireActivity().findViewById(com.google.android.material.R.id.snackbar_action);
        DirectoryChooserFragmentTest.onScreen(undo);
        assertTrue(undo.performClick());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DirectoryChooserFragmentTest.compactRow(DirectoryChooserFragmentTest.shownRows(() -> queue, "a.mp3"), "a.mp3");
        assertEquals("c", title.getText().toString());
        assertEquals("c.mp3", MusicService.getCurrentSong().getFileName());

        finger(queue, "c.mp3", 0, 0.8f, 0);
        assertEquals("d", title.getText().toString());
        assertTrue(MusicService.isPlaying && "d.mp3".equals(MusicService.getCurrentSong().getFileName()));

        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);   // the last song, d.mp3, played past 5 s
        finger(queue, "d.mp3", 0, 0.8f, 0);
        assertEquals("b", title.getText().toString());
        assertTrue(MusicService.isPlaying && "b.mp3".equals(MusicService.getCurrentSong().getFileName()));
    }

    /** The launcher's Music, Tracks listing these songs in this order, one tapped to play, then ⋮ › Play queue. */
    static MusicQueueFragment playQueue(String playing, String... songs) throws Exception {
        NorveTroBrowserWithDrawer a = MusicLibraryTest.launchWithSongs(songs);
        for (int i = 0; i < songs.length; i++)   // Tracks lists the newest first
            new File(Environment.getExternalStorageDirectory(), "Music/" + songs[i]).setLastModified(1700000000000L - i * 60000);
        DirFragment music = MusicLibraryTest.open(a, LibraryType.audio);
        a.findViewById(R.id.music_tracks_tab).performClick();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        FileListTapTest.tap(() -> music, playing);
        MusicTrackTapTest.startService();
        ToolbarMenuTest.tap(music, R.id.menu_music_queue);
        return (MusicQueueFragment) a.getCurrentFragment();
    }

    /**
     * A finger put on the named row of the queue, held that long, moved by these fractions of the row's width and
     * height in 10 steps of 16 ms and lifted: a swipe, or with a long hold a drag.
     */
    static void finger(MusicQueueFragment queue, String name, long holdMs, float dx, float dy) throws InterruptedException {
        RecyclerView list = queue.recyclerView;
        View row = DirectoryChooserFragmentTest.compactRow(DirectoryChooserFragmentTest.shownRows(() -> queue, name), name).itemView;
        float x = row.getLeft() + row.getWidth() / 4f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + row.getWidth() * dx * i / 10, y + row.getHeight() * dy * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x + row.getWidth() * dx, y + row.getHeight() * dy, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
