package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.EntryMenuTest;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import app.backup.FileBrowserActivity;
import app.music.controls.MusicLibraryTest;

/**
 * The drawer's Music: a song's ⋮, Open containing folder opens the folder that holds the song, with its row.
 * (A class of its own: the media store of MusicLibraryTest is made once a process.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LibraryOpenFolderTest {

    /** Once the screen {@code from} is left: the folder is shown, with the file's row, its last crumb naming the folder. */
    public static void opensFolderWithRow(FileBrowserActivity host, DirFragment from, File folder, String name) throws Exception {
        ToolbarMenuTest.until(() -> host.getCurrentFragment() != from);
        assertNotNull("no row " + name + " in " + host.getCurrentFragment(), FileListTapTest.row(host, name));
        assertEquals(Uri.fromFile(folder), ((DirFragment) host.getCurrentFragment()).getUri2());
        ViewGroup crumbs = host.breadCrumbs.crumbsContainer;
        String last = null;
        for (int i = 0; i < crumbs.getChildCount(); i++)
            if (crumbs.getChildAt(i) instanceof TextView)
                last = ((TextView) crumbs.getChildAt(i)).getText().toString();
        assertEquals(folder.getName(), last);
    }

    @Test
    public void aSongsMenuOpensItsFolder() throws Exception {
        NorveTroBrowserWithDrawer host = MusicLibraryTest.launchWithSongs("one.mp3");
        DirFragment music = MusicLibraryTest.open(host, LibraryType.audio);
        EntryMenuTest.tap(EntryMenuTest.openEntryMenu(music, "one.mp3"), R.string.dir_menu_open_containing_folder);
        opensFolderWithRow(host, music, new File(Environment.getExternalStorageDirectory(), "Music"), "one.mp3");
    }
}
