package app.music.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.fenlerel.fc_common.library.LibraryFragment;
import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The music library tabs (media job "music library tabs"): the browser's tracks/folders strip shows, labelled,
 * over the drawer's Music library with "tracks" selected and "folders" drawn in the theme's colour; tapping "folders" selects it and sets the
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
        NorveTroBrowserWithDrawer host = MusicLibraryTest.launchWithSongs("song.mp3");
        DirFragment listing = MusicLibraryTest.open(host, LibraryType.audio);   // the drawer's Music
        assertTrue(String.valueOf(listing), listing instanceof LibraryFragment);

        MusicTabsController tabs = host.drawerController2;
        DirectoryChooserFragmentTest.onScreen(tabs.tracksLabel, tabs.foldersLabel);
        assertEquals(host.getString(R.string.music_tab_tracks_title), tabs.tracksLabel.getText().toString());
        // the unselected tab's label is drawn in the theme's music_tabs_text_color, not transparent
        assertTrue(Color.alpha(tabs.foldersLabel.getCurrentTextColor()) > 0);
        assertEquals(1, tabs.selectedTab);
        assertFalse(listing.getDirLoader().getState().showFolders);

        // the tabs switch a listing that has loaded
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
