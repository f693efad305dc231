/*
 * Checks that a played song and a played playlist each appear in the drawer's Recent files. For a
 * song, MusicLibraryTest fills a media store and launches the browser, the Music library is opened
 * and the song's row is tapped. For a playlist, a folder holding an mp3 and an m3u that names it
 * is opened and the list is tapped, then the test waits for the service start. Both end in
 * playsThenRecent, which starts the service, asserts it plays, closes the full-screen player if it
 * opened, and opens Recent files to find the row.
 */
package app.music.controls;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;
import com.fenlerel.libfilemng.musicplayer.MusicService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.accounts.files.FileEntry;
import app.navdrawer.NavDrawerHostTest;

/** A song tapped in the drawer's Music, or a playlist tapped in a folder, plays and then stands in the drawer's Recent files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MusicRecentFileTest {
    @After
    public void stop() {
        // MusicService's state is read statically (isPlaying), so it is cleared after each test to
        // keep playback from carrying into the next.
        MusicService.stopAndClear();
    }

    @Test
    public void aPlayedSongIsARecentFile() throws Exception {
        NorveTroBrowserWithDrawer a = MusicLibraryTest.launchWithSongs("one.mp3", "two.mp3");
        DirFragment music = MusicLibraryTest.open(a, LibraryType.audio);
        // Every source reports a duration of 65000 ms (01:05) and no preparation delay, so
        // playback can start without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        // performClick returns true only if the row has a click listener.
        assertTrue(FileListTapTest.row(() -> music, "one.mp3").itemView.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        playsThenRecent(a, "one.mp3");
    }

    @Test
    public void aPlayedPlaylistIsARecentFile() throws Exception {
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        File folder = StorageTestSupport.freshFile("music-");
        assertTrue(folder.mkdirs());
        Files.write(new File(folder, "one.mp3").toPath(), new byte[]{1, 2, 3});
        // The playlist is a header line and one relative entry, one.mp3, in the same folder.
        Files.write(new File(folder, "list.m3u").toPath(), "#EXTM3U\none.mp3\n".getBytes(StandardCharsets.UTF_8));
        NorveTroBrowserWithDrawer a = (NorveTroBrowserWithDrawer) StorageTestSupport.openInLauncher(folder).getActivity();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        FileListTapTest.tap(a, "list.m3u");
        // Polls up to 100 × 20 ms, about 2 s, and idles each time so results posted from the pool
        // thread run; peek leaves the started service queued for startService.
        for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null; i++) {
            Thread.sleep(20);   // the playlist is read on a pool thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        playsThenRecent(a, "list.m3u");
    }

    /** The music service started as Android starts it, it plays; the full-screen player closed, the drawer's Recent files shows the named row. */
    private static void playsThenRecent(NorveTroBrowserWithDrawer a, String name) throws InterruptedException {
        MusicTrackTapTest.startService();
        assertTrue(MusicService.isPlaying);
        // Back closes the full-screen player so the drawer's Recent files entry can be reached.
        if (a.musicPlayerLogic.getPlayerController().fullscreenShown)   // the first play may open the full-screen player
            FileListTapTest.back(a);
        NavDrawerHostTest.tap(a, FileEntry.srfUri);
        DirectoryChooserFragmentTest.compactRow(DirectoryChooserFragmentTest.shownRows(a::getCurrentFragment, name), name);
    }
}
