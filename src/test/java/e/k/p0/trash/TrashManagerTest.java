/*
 * Tests the recycle bin on a mounted primary volume. Two files are written into a fresh folder and
 * moved to the trash, and the folder is deleted so that restoring has to make it again. The
 * listing is searched by name, one entry is restored and the rest is emptied, with the trash count
 * checked after each step: 2, then 1, then 0.
 */
package e.k.p0.trash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.entry.TrashFileEntry;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import app.accounts.files.FileEntry;

/** Recycle bin: a trashed file is restored to its folder (made again if gone); emptying drops the files and their rows. */
@RunWith(RobolectricTestRunner.class)
public class TrashManagerTest {
    /**
     * One bin per case, since JUnit builds a new test object for each test method.
     */
    private final TrashManager trash = new TrashManager();

    @Before
    public void storage() {
        // Runs before every case, so each move to the trash has granted storage and a mounted
        // volume to work on.
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
    }

    /**
     * Writes the bytes of "content" into dir/name, creating dir first if it is missing; the
     * assertion fails only if the folder can neither be found nor made.
     */
    private static File write(File dir, String name) throws Exception {
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File f = new File(dir, name);
        try (FileOutputStream os = new FileOutputStream(f)) {
            os.write("content".getBytes());
        }
        return f;
    }

    @Test
    public void restorePutsTheFileBackAndEmptyDeletesTheRest() throws Exception {
        File dir = StorageTestSupport.freshFile("Notes");
        File kept = write(dir, "kept.txt");
        File gone = write(dir, "gone.txt");
        assertTrue(trash.moveToTrash(new FileListEntry(kept)));
        assertTrue(trash.moveToTrash(new FileListEntry(gone)));
        assertFalse(kept.exists());
        // Deleting the now empty folder means the restore below must recreate it.
        assertTrue(dir.delete());

        TrashFileEntry[] listed = trash.listTrashFiles(null);
        assertEquals(2, listed.length);
        // The listing order is not relied on: the entry named kept.txt is picked, and the other
        // one is the file left in the trash.
        TrashFileEntry keptInTrash = "kept.txt".equals(listed[0].getName()) ? listed[0] : listed[1];
        TrashFileEntry goneInTrash = keptInTrash == listed[0] ? listed[1] : listed[0];

        trash.restoreFromTrash(new FileEntry[]{keptInTrash}, null);
        assertTrue(kept.isFile());
        assertEquals(1, trash.listTrashFiles(null).length);

        trash.emptyTrash(null);
        // Emptying has to remove the trashed copy's file on disk, not only its row in the listing.
        assertFalse(goneInTrash._file.exists());
        assertEquals(0, trash.listTrashFiles(null).length);
        assertFalse(gone.exists());
    }
}
