package app.music.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.EntryMenuTest;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.musicplayer.MusicQueueFragment;
import com.fenlerel.libfilemng.musicplayer.MusicService;
import com.fenlerel.libfilemng.musicplayer.Song;
import com.fenlerel.video_player.VideoPlayerActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.library.LibraryOpenFolderTest;
import app.navdrawer.NavDrawerHostTest;

import prefs.sync.PrefsUtil;

/**
 * The song menu of the full-screen player (media job "song menu"), with a folder listing as the
 * current screen: "play next" puts the playing song right after itself, "add to queue" at the end.
 * The player itself, opened from the mini player, covers the list and shows its texts apart. The play queue, opened by
 * Queue in the drawer's Music's menu, is cleared, added to and shared from its own menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SongMenuTest {

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        PrefsUtil.getPrefs("prefsTrialVersionFC").edit().clear().commit(); // each start a fresh install's, with its trial offer
    }

    @After
    public void tearDown() {
        MusicService.stopAndClear();
        ShadowMediaPlayer.resetStaticState();
    }

    private static List<String> queue() {
        List<String> names = new ArrayList<>();
        for (Song s : MusicService.playlist.songs) names.add(s.getFileName());
        return names;
    }

    /** Songs/a.mp3 in internal storage, tapped in its folder's list until it plays. */
    private static NorveTroBrowserWithDrawer playA() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Songs");
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, "a.mp3").createNewFile());
        NorveTroBrowserWithDrawer a = VideoPlayerActivityTest.tapInInternalStorage("Songs", "a.mp3");
        for (int i = 0; i < 100 && !MusicService.isPlaying; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return a;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTapOnTheMiniPlayerOpensTheFullScreenPlayerLaidOut() throws Exception {
        NorveTroBrowserWithDrawer a = playA();
        // the first song played opens the full-screen player; its chevron closes it and a tap on the mini player opens it again
        View full = a.findViewById(R.id.music_player_fullscreen);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertTrue(full.findViewById(R.id.music_player_fullscreen_chevron).performClick());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, full.getVisibility());
        assertTrue(a.findViewById(R.id.musicControllerMenu).performClick());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals("the list shows through", 0xFF, Color.alpha(((ColorDrawable) full.getBackground()).getColor()));
        TextView title = full.findViewById(R.id.music_player_fullscreen_title);
        assertEquals("a", title.getText().toString());
        VideoPlayerActivityTest.apart(title, full.findViewById(R.id.music_player_fullscreen_subtitle),
                full.findViewById(R.id.music_player_fullscreen_playing_from));
        // a song without art shows the default animation at the top, drawn over the player's background
        drawnAtItsCentre(full.findViewById(R.id.music_animation_fullscreen));
    }

    /**
     * An animation once its composition has loaded, drawn in its window (@GraphicsMode NATIVE): it is shown with a
     * size, and the pixel at its centre differs from the one at its corner, what lies behind its shape.
     */
    public static void drawnAtItsCentre(LottieAnimationView art) throws InterruptedException {
        assertNotNull("no animation", art);
        for (int i = 0; i < 100 && art.getComposition() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();   // laid out with its composition's size
        assertTrue(art.getWidth() + "x" + art.getHeight(), art.isShown() && art.getWidth() > 0 && art.getHeight() > 0);
        View window = art.getRootView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        int[] at = new int[2];
        art.getLocationInWindow(at);
        assertNotEquals("no shape drawn", drawn.getPixel(at[0] + 1, at[1] + 1),
                drawn.getPixel(at[0] + art.getWidth() / 2, at[1] + art.getHeight() / 2));
    }

    /** The song menu of the full-screen player, as the user opens it by its button, with the item of this title tapped. */
    private static void tapInSongMenu(MusicController player, int title) {
        assertTrue(player.contextButton.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        EntryMenuTest.tap(EntryMenuTest.popupRows(), title);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void playNextAndAddToQueueQueueThePlayingSong() throws Exception {
        NorveTroBrowserWithDrawer a = playA();
        assertTrue(MusicService.isPlaying);
        MusicController player = a.musicPlayerLogic.getPlayerController();
        assertNotNull(player.currentSong);
        assertEquals(1, MusicService.playlist.songs.size());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the full-screen player slides up

        tapInSongMenu(player, R.string.music_menu_play_next);
        assertEquals(List.of("a.mp3", "a.mp3"), queue());

        tapInSongMenu(player, R.string.music_menu_add_to_queue);
        assertEquals(List.of("a.mp3", "a.mp3", "a.mp3"), queue());
        assertNotNull("the queued message shows", ShadowToast.getTextOfLatestToast());
    }

    /** Open containing folder in the player's song menu, opened over Internal storage: the song's folder opens with its row. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void openContainingFolderShowsTheSongsFolder() throws Exception {
        NorveTroBrowserWithDrawer a = playA();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the full-screen player slides up; its chevron closes it
        assertTrue(a.findViewById(R.id.music_player_fullscreen_chevron).performClick());
        NavDrawerHostTest.tap(a, Uri.fromFile(Environment.getExternalStorageDirectory()).buildUpon().appendQueryParameter("clearBackStack", "").build());
        DirFragment storage = ToolbarMenuTest.listed(a);
        assertTrue(a.findViewById(R.id.musicControllerMenu).performClick());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        tapInSongMenu(a.musicPlayerLogic.getPlayerController(), R.string.music_menu_open_containing_folder);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the folder opens once the player has slid down
        LibraryOpenFolderTest.opensFolderWithRow(a, storage, new File(Environment.getExternalStorageDirectory(), "Songs"), "a.mp3");
    }

    /** The play queue as Queue in the drawer's Music's menu opens it, with the playing song. */
    private static MusicQueueFragment queueOf(NorveTroBrowserWithDrawer a) throws Exception {
        MusicTrackTapTest.startService();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the full-screen player slides up; its chevron closes it
        assertTrue(a.findViewById(R.id.music_player_fullscreen_chevron).performClick());
        ToolbarMenuTest.tap(MusicLibraryTest.open(a, LibraryType.audio), R.id.menu_music_queue);
        MusicQueueFragment queue = (MusicQueueFragment) a.getCurrentFragment();
        assertNotNull("the queue lists the playing song", FileListTapTest.row(a, "a.mp3"));
        return queue;
    }

    /** Clear queue in the queue's menu empties it and says so; Add to queue there opens the picker of songs. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void clearAndAddToTheQueueFromItsMenu() throws Exception {
        NorveTroBrowserWithDrawer a = playA();
        MusicQueueFragment queue = queueOf(a);
        ToolbarMenuTest.tap(queue, R.id.menu_music_clear_playing_queue);
        assertEquals(List.of(), queue());
        assertTrue(queue.emptyQueueLayout.isShown() && queue.emptyQueueLayout.getHeight() > 0);

        ToolbarMenuTest.tap(queue, R.id.menu_music_add_to_queue);
        DirectoryChooserFragment picker = null;
        for (Fragment f : queue.getChildFragmentManager().getFragments())
            if (f instanceof DirectoryChooserFragment) picker = (DirectoryChooserFragment) f;
        assertTrue("no song picker", picker != null && picker.isVisible());
    }

    /** Share in the queue's menu opens the share search. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void shareTheQueueFromItsMenu() throws Exception {
        NorveTroBrowserWithDrawer a = playA();
        ToolbarMenuTest.tap(queueOf(a), R.id.menu_music_share);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("no share search", a.findViewById(R.id.contact_search_input));
    }
}
