/*
 * Before each test, writes pack.zip straight into the external storage root with a folder entry, a
 * file inside it and a file at the top, then grants storage, mounts the volume, opens that root in
 * the launcher, taps the archive and opens Search from the toolbar. names reads the entries of the
 * current DirFragment's adapter. The tests wait with ToolbarMenuTest.until for the list to reach
 * the expected size before they compare names, since results arrive after the typed text.
 */
package com.fenlerel.libfilemng.fragment.archive.zip;

import static org.junit.Assert.*;

import android.os.Environment;
import android.view.View;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.accounts.files.FileEntry;
import app.backup.FileBrowserActivity;

/** pack.zip (inner/ and ziptop.txt at its top) entered from a folder of the launcher, ⋮ › Search on its top screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ZipSearchTest {
    private FileBrowserActivity host;

    @Before
    public void searchInPackZip() throws Exception {
        // The zip goes into the storage root itself rather than a fresh folder, so each run writes
        // the same pack.zip path.
        File dir = Environment.getExternalStorageDirectory();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "pack.zip")))) {
            // A name ending in "/" is a directory entry; "inner/deep.txt" lies below it and should
            // not appear at the top, and each putNextEntry closes the entry before it.
            zip.putNextEntry(new ZipEntry("inner/"));
            zip.putNextEntry(new ZipEntry("inner/deep.txt"));
            zip.write(1);
            zip.putNextEntry(new ZipEntry("ziptop.txt"));
            zip.write(2);
        }
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        host = (FileBrowserActivity) StorageTestSupport.openInLauncher(dir).getActivity();
        FileListTapTest.tap(host, "pack.zip");
        // Finding the ziptop.txt row confirms the archive's top level is listed before the search
        // starts.
        assertNotNull(FileListTapTest.row(host, "ziptop.txt"));
        ToolbarMenuTest.tap((DirFragment) host.getCurrentFragment(), R.id.menu_find);
        // Opening Search must keep the ZipDirFragment as the current screen.
        assertTrue(String.valueOf(host.getCurrentFragment()), host.getCurrentFragment() instanceof ZipDirFragment);
        DirectoryChooserFragmentTest.onScreen(host.getSearchBox());
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (FileEntry e : ((DirFragment) host.getCurrentFragment()).adapter.entries)
            names.add(e.getName());
        return names;
    }

    /** The typed name finds the file at the archive's top; a name that matches nothing lists nothing. */
    @Test
    public void searchFindsAFileAtTheArchivesTop() throws Exception {
        host.getSearchBox().setText("ziptop");
        // The wait lets the filtered listing settle at one row before its names are compared.
        ToolbarMenuTest.until(() -> names().size() == 1);
        assertEquals(List.of("ziptop.txt"), names());
        host.getSearchBox().setText("qqq");
        // A name that matches nothing must empty the list.
        ToolbarMenuTest.until(() -> names().isEmpty());
        assertEquals(List.of(), names());
    }

    /** The search bar's clear button is shown beside the box; its tap empties the box, and all the rows come back. */
    @Test
    public void theClearButtonEmptiesTheSearch() throws Exception {
        host.getSearchBox().setText("ziptop");
        ToolbarMenuTest.until(() -> names().size() == 1);
        View clear = host.findViewById(R.id.clear_search_text);
        DirectoryChooserFragmentTest.onScreen(clear);
        assertTrue(clear.performClick());
        assertEquals("", host.getSearchBox().getText().toString());
        // After clearing, the top level returns with two rows, inner and ziptop.txt, while
        // deep.txt stays inside inner.
        ToolbarMenuTest.until(() -> names().size() == 2);
        assertTrue(names().toString(), names().contains("inner") && names().contains("ziptop.txt"));
    }
}
