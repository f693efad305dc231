/*
 * Drives the RecentFilesStore singleton with real files in a JUnit temporary folder, reading the
 * list back as uris through recentUris. Entries are added with markRecentlyOpened on entries from
 * UriOps.getEntry, or directly with INSTANCE.addRecent. They are changed with renameRecent,
 * removeUri and removeFolder.
 */
package app.recents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.accounts.files.FileEntry;
import app.backup.UriOps;

/** Recent files: an opened file is recorded, follows a rename, goes on remove; the list keeps 20. */
@RunWith(RobolectricTestRunner.class)
public class RecentFilesStoreTest {
    /**
     * A fresh folder is created for each test and deleted afterward, so every file uri is new.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Maps getRecentFiles to uris so that the lists compare with equals.
     */
    private static List<Uri> recentUris() {
        List<Uri> out = new ArrayList<>();
        for (FileEntry e : RecentFilesStore.getRecentFiles())
            out.add(e.getUri());
        return out;
    }

    @Test
    public void addRenameRemove() throws Exception {
        File a = tmp.newFile("a.txt");
        File b = new File(tmp.getRoot(), "b.txt");
        RecentFilesStore.markRecentlyOpened(UriOps.getEntry(Uri.fromFile(a), null));
        assertEquals(1, recentUris().size());
        assertEquals(Uri.fromFile(a), recentUris().get(0));

        // The file is renamed on disk first, so after renameRecent the entry points at an existing
        // file.
        assertTrue(a.renameTo(b));
        // renameRecent takes the old and new uris as strings, then the new display name.
        RecentFilesStore.renameRecent(Uri.fromFile(a).toString(), Uri.fromFile(b).toString(), "b.txt");
        assertEquals(Uri.fromFile(b), recentUris().get(0));

        RecentFilesStore.removeUri(Uri.fromFile(b));
        assertTrue(recentUris().isEmpty());
    }

    @Test
    public void aMissingLocalFileIsNotListedAndTheListKeepsTwenty() throws Exception {
        // Added for a file that was never created. The empty list shows that missing local files
        // are left out when the list is read.
        RecentFilesStore.INSTANCE.addRecent("gone.txt", Uri.fromFile(new File(tmp.getRoot(), "gone.txt")).toString(),
                "txt", 1, false, false, "text/plain");
        assertTrue(recentUris().isEmpty());

        // Opens 25 files, five more than the cap. f24, opened last, must be among the 20 that are
        // kept.
        for (int i = 0; i < 25; i++) {
            File f = tmp.newFile("f" + i + ".txt");
            RecentFilesStore.markRecentlyOpened(UriOps.getEntry(Uri.fromFile(f), null));
        }
        List<Uri> uris = recentUris();
        assertEquals(20, uris.size());
        assertTrue(uris.contains(Uri.fromFile(new File(tmp.getRoot(), "f24.txt"))));
    }

    /** Removing folder a_b from recents keeps the file of folder aXb: '_' is no wildcard there. */
    @Test
    public void removingAFolderKeepsALookAlikeFolder() throws Exception {
        File a = new File(tmp.newFolder("a_b"), "x.txt");
        File b = new File(tmp.newFolder("aXb"), "y.txt");
        assertTrue(a.createNewFile() && b.createNewFile());
        RecentFilesStore.markRecentlyOpened(UriOps.getEntry(Uri.fromFile(a), null));
        RecentFilesStore.markRecentlyOpened(UriOps.getEntry(Uri.fromFile(b), null));
        // Removes by the uri string of the a_b folder.
        RecentFilesStore.removeFolder(Uri.fromFile(a.getParentFile()).toString());
        assertEquals(Collections.singletonList(Uri.fromFile(b)), recentUris());
    }
}
