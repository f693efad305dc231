package app.music.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;
import com.fenlerel.libfilemng.musicplayer.MusicService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

import app.ribbon.viewoptions.EntryViewHolder;

/**
 * The mini player's seek bar stands where the song is, and a finger dragged along it seeks the song to that point.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MiniPlayerSeekTest {
    @After
    public void stop() {
        MusicService.stopAndClear();
    }

    @Test
    public void theSeekBarShowsAndSeeksTheSong() throws Exception {
        NorveTroBrowserWithDrawer a = MusicLibraryTest.launchWithSongs("one.mp3");
        assertTrue("no trial offer", ShadowDialog.getLatestDialog().findViewById(R.id.close_btn).performClick());   // the first start's
        DirFragment music = MusicLibraryTest.open(a, LibraryType.audio);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));   // 01:05
        EntryViewHolder row = DirectoryChooserFragmentTest.compactRow(DirectoryChooserFragmentTest.shownRows(() -> music, "one.mp3"), "one.mp3");
        assertTrue(row.itemView.performClick());
        ShadowLooper.idleMainLooper();
        MusicTrackTapTest.startService();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);   // 00:02 played

        SeekBar bar = a.findViewById(R.id.mediaController);
        DirectoryChooserFragmentTest.onScreen(bar);
        assertTrue(MusicService.getPosition() >= 2000);
        assertEquals(MusicService.getPosition() / 65000f, bar.getProgress() / (float) bar.getMax(), 0.01f);

        // a finger put down at a fifth of the bar and dragged to its middle
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float y = at[1] + bar.getHeight() / 2f, from = at[0] + bar.getWidth() / 5f, to = at[0] + bar.getWidth() / 2f;
        View window = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++)
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, to, y, 0));
        ShadowLooper.idleMainLooper();

        assertEquals(32500, MusicService.getPosition(), 650);   // 00:32 of 01:05
        assertEquals(0.5f, bar.getProgress() / (float) bar.getMax(), 0.01f);
    }
}
