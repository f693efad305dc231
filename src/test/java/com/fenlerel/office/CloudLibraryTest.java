/*
 * Signs in a Box account whose storage is a local folder, then writes one picture inside a
 * subfolder and one text file at its top level. It opens the pictures library in the file browser
 * and checks that an entry whose URI contains "boxnet" is among the library's roots. Tapping that
 * root must list exactly "sun.png", with neither the Trip folder nor the text file shown, and the
 * last breadcrumb must carry the account's address. Listing happens off the test thread, so the
 * await helper polls the current directory fragment's loader between idles of the main looper.
 */
package com.fenlerel.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.office.onlineDocs.accounts.BoxAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.accounts.files.FileEntry;
import app.backup.FileBrowserActivity;
import app.connect.api.ConnectServerRule;

/** The pictures library lists a Box account among its roots, and tapping it shows the account's pictures. */
@RunWith(RobolectricTestRunner.class)
public class CloudLibraryTest {
    /**
     * Polls at most 200 times, 50 ms apart (about 10 s), idling the main looper each round so
     * posted loader results get delivered. It returns the last entries seen, which may be empty or
     * fewer than atLeast, so a slow load shows up as a failed assertion rather than an exception.
     */
    private static List<FileEntry> await(DirFragment f, int atLeast) throws InterruptedException {
        List<FileEntry> got = new ArrayList<>();
        for (int i = 0; i < 200 && got.size() < atLeast; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Both checks are needed, since lastResult is null before the first load finishes.
            if (f.getDirLoader().lastResult != null && f.getDirLoader().lastResult.allEntries != null)
                got = new ArrayList<>(f.getDirLoader().lastResult.allEntries);
            Thread.sleep(50);
        }
        return got;
    }

    @Test
    public void aBoxAccountIsAmongThePicturesRoots() throws Exception {
        BoxAccount acc = new BoxAccount("ann@box.test");
        // The returned folder backs the account, so files written into it become the account's
        // cloud files.
        File box = AccountAuthActivityTest.signInBox(acc);
        new File(box, "Trip").mkdirs();
        // sun.png sits one level down and notes.txt at the top; the expected listing holds only
        // sun.png.
        for (String n : new String[]{"Trip/sun.png", "notes.txt"})
            try (FileOutputStream out = new FileOutputStream(new File(box, n))) {
                // One byte is enough, because the contents are never read.
                out.write(1);
            }
        ConnectServerRule.online(app.core2.BaseApplication.get());
        FileBrowserActivity host = ConnectServerRule.launch();
        host.openUri(LibraryType.IMAGES.uri, null, null);   // as the home screen's Pictures tile does
        shadowOf(Looper.getMainLooper()).idle();
        FileEntry boxRoot = null;
        // The last entry with "boxnet" in its URI wins; if none matches, boxRoot stays null and
        // the assertion below fails before the tap can dereference it.
        for (FileEntry e : await((DirFragment) host.getCurrentFragment(), 1))
            if (e.getUri().toString().contains("boxnet")) boxRoot = e;
        assertTrue(boxRoot != null);

        FileListTapTest.tap(host, boxRoot.getName());   // the Box root opens inside the library: its pictures only
        List<String> names = new ArrayList<>();
        // The current fragment is read again because the tap has moved the browser to the Box
        // root.
        for (FileEntry e : await((DirFragment) host.getCurrentFragment(), 1))
            names.add(e.getName());
        assertEquals(List.of("sun.png"), names);
        // The last location is the deepest one, here the opened account root.
        List<LocationInfo> crumbs = ((DirFragment) host.getCurrentFragment()).getLocations();
        assertEquals("ann@box.test", crumbs.get(crumbs.size() - 1).name);   // the account names the root
    }
}
