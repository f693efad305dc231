package app.music.controls;

import static org.junit.Assert.assertEquals;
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

import java.util.ArrayList;
import java.util.List;

import app.ribbon.viewoptions.EntryViewHolder;

/**
 * The music library tabs (media job "music library tabs"): the browser's tracks/folders strip shows, labelled,
 * over the drawer's Music library with "tracks" selected and "folders" drawn in the theme's colour; tapping "folders" selects it and sets the
 * listing to the folders that hold the songs, and "tracks" back to the songs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MusicTabsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFoldersTabShowsTheLibrarysFolders() throws Exception {
        NorveTroBrowserWithDrawer host = MusicLibraryTest.launchWithSongs("song.mp3", "pic.jpg");
        DirFragment listing = MusicLibraryTest.open(host, LibraryType.audio);   // the drawer's Music
        assertTrue(String.valueOf(listing), listing instanceof LibraryFragment);

        MusicTabsController tabs = host.drawerController2;
        DirectoryChooserFragmentTest.onScreen(tabs.tracksLabel, tabs.foldersLabel);
        assertEquals(host.getString(R.string.music_tab_tracks_title), tabs.tracksLabel.getText().toString());
        // the unselected tab's label is drawn in the theme's music_tabs_text_color, not transparent
        assertTrue(Color.alpha(tabs.foldersLabel.getCurrentTextColor()) > 0);
        assertEquals(1, tabs.selectedTab);
        assertEquals(List.of("song.mp3"), rows(listing, "song.mp3"));

        // the tabs switch a listing that has loaded: Folders lists the folder that holds the song, Tracks the song
        host.findViewById(R.id.music_folders_tab).performClick();
        idle();
        assertEquals(2, tabs.selectedTab);
        assertEquals(View.VISIBLE, tabs.foldersUnderline.getVisibility());
        assertEquals(View.GONE, tabs.tracksUnderline.getVisibility());
        assertEquals(List.of("Music"), rows(listing, "Music"));

        host.findViewById(R.id.music_tracks_tab).performClick();
        idle();
        assertEquals(1, tabs.selectedTab);
        assertEquals(View.VISIBLE, tabs.tracksUnderline.getVisibility());
        assertEquals(List.of("song.mp3"), rows(listing, "song.mp3"));

        // a library without the tabs (the drawer's Images) lists its files, not their folders
        DirFragment images = MusicLibraryTest.open(host, LibraryType.image);
        assertEquals(List.of("pic.jpg"), rows(images, "pic.jpg"));
    }

    /** The names of the rows the listing shows, once the named one is shown (none if it never is). */
    private static List<String> rows(DirFragment listing, String name) throws InterruptedException {
        List<String> names = new ArrayList<>();
        for (EntryViewHolder r : DirectoryChooserFragmentTest.shownRows(() -> listing, name)) names.add(r.entry.getName());
        return names;
    }
}
