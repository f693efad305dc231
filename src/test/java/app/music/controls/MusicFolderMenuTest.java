package app.music.controls;

import static org.junit.Assert.assertNotNull;

import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.EntryMenuTest;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A folder of the drawer's Music, Folders tab: Show all files in its menu opens the folder with all its files, not
 * only its songs. (A class of its own: the media store of MusicLibraryTest is made once a process.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MusicFolderMenuTest {
    @Test
    public void showAllFilesOfAMusicFolder() throws Exception {
        NorveTroBrowserWithDrawer host = MusicLibraryTest.launchWithSongs("song.mp3", "notes.txt");
        DirFragment music = MusicLibraryTest.open(host, LibraryType.audio);
        host.findViewById(R.id.music_folders_tab).performClick();
        assertNotNull("no folder Music", FileListTapTest.row(host, "Music"));
        EntryMenuTest.tap(EntryMenuTest.openEntryMenu(music, "Music"), R.string.music_menu_show_all_files);
        assertNotNull("the folder's other file is not listed", FileListTapTest.row(host, "notes.txt"));
    }
}
