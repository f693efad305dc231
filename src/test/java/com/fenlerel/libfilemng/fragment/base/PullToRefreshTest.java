package com.fenlerel.libfilemng.fragment.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;
import com.fenlerel.libfilemng.musicplayer.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.music.controls.MusicLibraryTest;
import app.music.controls.MusicTrackTapTest;
import app.navdrawer.NavDrawerHostTest;

/**
 * A folder's list pulled down with a finger reads the folder again, a file added from outside then shows and the
 * refresh's circle goes once it is loaded; the play queue, which can't be pulled, starts no refresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PullToRefreshTest {
    @Before
    public void drawn() {
        ShadowView.setUseRealDrawTraversals(true); // the window is drawn: the refresh circle's animation ends and starts the refresh
    }

    @After
    public void stop() {
        MusicService.stopAndClear();
        ShadowView.setUseRealDrawTraversals(false);
    }

    /** The pull layout of the listing shown, as the listing's layout holds it. */
    private static SwipeRefreshLayout pullLayout(DirFragment shown) {
        SwipeRefreshLayout pull = shown.requireView().findViewById(R.id.activity_main_swipe_refresh_layout);
        assertNotNull("the list can't be pulled", pull);
        return pull;
    }

    /** Whether the pull layout shows its circle: a child of it besides the list. */
    private static boolean circleShown(SwipeRefreshLayout pull) {
        for (int i = 0; i < pull.getChildCount(); i++)
            if (!(pull.getChildAt(i) instanceof DirView) && pull.getChildAt(i).isShown())
                return true;
        return false;
    }

    /** A finger down on the list, drawn 400 px down over it, and lifted, through the window. */
    private static void pull(Activity a, View list) {
        DirectoryChooserFragmentTest.onScreen(list);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f, y = at[1] + 40;
        long t = SystemClock.uptimeMillis();
        View window = a.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, y + 40 * i, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, y + 400, 0));
    }

    @Test
    public void aPulledFolderShowsAFileAddedFromOutside() throws Exception {
        File dir = StorageTestSupport.freshFile("pull-");
        assertTrue(dir.mkdirs() && new File(dir, "a.txt").createNewFile());
        NorveTroBrowserWithDrawer a = NavDrawerHostTest.launch();
        assertTrue("no trial offer", ShadowDialog.getLatestDialog().findViewById(R.id.close_btn).performClick()); // the first start's
        NavDrawerHostTest.tap(a, Uri.fromFile(Environment.getExternalStorageDirectory()).buildUpon().appendQueryParameter("clearBackStack", "").build());
        FileListTapTest.tap(a, dir.getName());
        DirFragment folder = (DirFragment) a.getCurrentFragment();
        assertNotNull(FileListTapTest.row(a, "a.txt"));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the drawer has closed
        assertTrue(new File(dir, "new.txt").createNewFile());

        pull(a, folder.recyclerView);
        SwipeRefreshLayout refresh = pullLayout(folder);
        assertTrue("no refresh circle", refresh.isRefreshing() && circleShown(refresh));
        assertNotNull("the added file is not shown", FileListTapTest.row(a, "new.txt"));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the circle shrinks away
        assertFalse("the refresh circle stays", refresh.isRefreshing() || circleShown(refresh));
    }

    @Test
    public void thePlayQueueIsNotRefreshedByAPull() throws Exception {
        NorveTroBrowserWithDrawer a = MusicLibraryTest.launchWithSongs("one.mp3", "two.mp3");
        DirFragment music = MusicLibraryTest.open(a, LibraryType.audio);
        a.findViewById(R.id.music_tracks_tab).performClick();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        FileListTapTest.tap(() -> music, "one.mp3");
        MusicTrackTapTest.startService();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the full-screen player slides up; its chevron closes it
        assertTrue(a.findViewById(R.id.music_player_fullscreen_chevron).performClick());
        ToolbarMenuTest.tap(music, R.id.menu_music_queue);
        DirFragment queue = (DirFragment) a.getCurrentFragment();
        assertNotNull(FileListTapTest.row(a, "two.mp3"));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        View hint = a.findViewById(R.id.music_queue_hint); // the queue's first opening: a touch hides its hint
        DirectoryChooserFragmentTest.onScreen(hint);
        long t = SystemClock.uptimeMillis();
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 600, 0));
        ShadowLooper.idleMainLooper();
        assertFalse(hint.isShown());

        pull(a, queue.recyclerView);
        SwipeRefreshLayout refresh = pullLayout(queue);
        assertFalse("the queue's refresh started", refresh.isRefreshing() || circleShown(refresh));
    }
}
