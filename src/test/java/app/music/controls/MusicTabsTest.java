package app.music.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenlerel.fc_common.library.LibraryFragment;
import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/**
 * The music library tabs (media job "music library tabs"): the browser's tracks/folders strip shows, labelled,
 * over the music library with "tracks" selected; tapping "folders" selects it and sets the
 * listing's loader to show the folders, and "tracks" turns that back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MusicTabsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFoldersTabShowsTheLibrarysFolders() throws Exception {
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        File dir = StorageTestSupport.freshFile("tabs-");
        assertTrue(dir.mkdirs());
        NorveTroBrowserWithDrawer host = (NorveTroBrowserWithDrawer) StorageTestSupport.openInLauncher(dir).getActivity();

        File root = Environment.getExternalStorageDirectory();
        Uri library = LibraryType.audio.uri.buildUpon().appendPath("local:" + root.getPath() + "/").build();
        host.openUri(library, null, null);
        idle();
        Fragment shown = host.getCurrentFragment();
        assertTrue(String.valueOf(shown), shown instanceof LibraryFragment);
        DirFragment listing = (DirFragment) shown;

        MusicTabsController tabs = host.drawerController2;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out again
        DirectoryChooserFragmentTest.onScreen(tabs.tracksLabel, tabs.foldersLabel);
        assertEquals(host.getString(R.string.music_tab_tracks_title), tabs.tracksLabel.getText().toString());
        assertEquals(1, tabs.selectedTab);
        assertFalse(listing.getDirLoader().getState().showFolders);

        // the tabs switch a listing that has loaded
        for (int i = 0; i < 200 && listing.getDirLoader().getLoadResult() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        host.findViewById(R.id.music_folders_tab).performClick();
        idle();
        assertEquals(2, tabs.selectedTab);
        assertEquals(View.VISIBLE, tabs.foldersUnderline.getVisibility());
        assertEquals(View.GONE, tabs.tracksUnderline.getVisibility());
        assertTrue(listing.getDirLoader().getState().showFolders);

        host.findViewById(R.id.music_tracks_tab).performClick();
        idle();
        assertEquals(1, tabs.selectedTab);
        assertEquals(View.VISIBLE, tabs.tracksUnderline.getVisibility());
        assertFalse(listing.getDirLoader().getState().showFolders);
    }
}
