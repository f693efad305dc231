package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.EntryMenuTest;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.stream.Collectors;

import app.music.controls.MusicLibraryTest;

/**
 * The drawer's Documents, searched by its toolbar for a typed name: the found file's ⋮, Open containing folder opens
 * the folder that holds it; Back shows the search again, its box holding the typed name over the found rows only.
 * (A class of its own: the media store of MusicLibraryTest is made once a process.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LibrarySearchOpenFolderTest {
    @Test
    public void aFoundFilesMenuOpensItsFolder() throws Exception {
        NorveTroBrowserWithDrawer host = MusicLibraryTest.launchWithSongs("report.pdf", "memo.pdf");
        ToolbarMenuTest.tap(MusicLibraryTest.open(host, LibraryType.document), R.id.menu_find);
        host.getSearchBox().setText("report");
        FileListTapTest.row(host, "report.pdf");
        DirFragment found = (DirFragment) host.getCurrentFragment();
        assertTrue("a library searches in place", found.isSearching());
        EntryMenuTest.tap(EntryMenuTest.openEntryMenu(found, "report.pdf"), R.string.dir_menu_open_containing_folder);
        LibraryOpenFolderTest.opensFolderWithRow(host, found, new File(Environment.getExternalStorageDirectory(), "Music"), "report.pdf");

        FileListTapTest.back(host);
        ToolbarMenuTest.until(() -> host.getCurrentFragment() == found);
        assertSame(found, host.getCurrentFragment());
        assertEquals("[report.pdf]", DirectoryChooserFragmentTest.shownRows(host::getCurrentFragment, "report.pdf").stream()
                .map(r -> r.entry.getName()).collect(Collectors.toList()).toString());
        DirectoryChooserFragmentTest.onScreen(host.getSearchBox());
        assertEquals("report", host.getSearchBox().getText().toString());
    }
}
