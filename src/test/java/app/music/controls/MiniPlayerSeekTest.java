package app.music.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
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
 * The mini player shows its seek bar, title and buttons without one covering another, the bar standing where the song
 * is; a finger put on the bar's thumb and dragged along it seeks the song to that point, in the full-screen player too,
 * which stays open.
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
        ShadowLooper.idleMainLooper(35, TimeUnit.SECONDS);   // 00:35 played, past the middle

        // the first play opened the full-screen player: its bar dragged from the thumb to 65 %
        SeekBar bar = a.findViewById(R.id.mediaController);
        View fullscreen = a.findViewById(R.id.music_player_fullscreen);
        assertEquals(View.VISIBLE, fullscreen.getVisibility());
        assertEquals(MusicService.getPosition() / 65000f, bar.getProgress() / (float) bar.getMax(), 0.01f);
        drag(a, bar, 0.65f);
        assertEquals(42250, MusicService.getPosition(), 650);   // 00:42 of 01:05
        assertEquals(View.VISIBLE, fullscreen.getVisibility());

        // closed, the mini player shows the bar, title and buttons side by side or one below the other
        assertTrue(a.findViewById(R.id.music_player_fullscreen_chevron).performClick());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View[] shown = {bar, a.findViewById(R.id.title_controller), a.findViewById(R.id.shuffle_but), a.findViewById(R.id.prev),
                a.findViewById(R.id.pause), a.findViewById(R.id.next), a.findViewById(R.id.repeat_button)};
        DirectoryChooserFragmentTest.onScreen(shown);
        Rect[] at = new Rect[shown.length];
        for (int i = 0; i < shown.length; i++)
            shown[i].getGlobalVisibleRect(at[i] = new Rect());
        for (int i = 0; i < shown.length; i++)
            for (int j = i + 1; j < shown.length; j++)
                assertFalse(shown[i] + " overlaps " + shown[j], Rect.intersects(at[i], at[j]));
        drag(a, bar, 0.75f);
        assertEquals(48750, MusicService.getPosition(), 650);   // 00:48 of 01:05
        assertEquals(0.75f, bar.getProgress() / (float) bar.getMax(), 0.01f);
    }

    /** A finger put down on the bar's thumb where it is drawn and dragged along the bar to the fraction given. */
    private static void drag(NorveTroBrowserWithDrawer a, SeekBar bar, float to) {
        Rect at = new Rect();
        bar.getGlobalVisibleRect(at);
        float y = at.exactCenterY(), from = at.left + bar.getWidth() * bar.getProgress() / (float) bar.getMax(), x = at.left + bar.getWidth() * to;
        View window = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++)
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, from + (x - from) * i / 10, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
