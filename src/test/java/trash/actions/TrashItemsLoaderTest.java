/*
 * Creates a uniquely named text file on the mounted primary volume and moves it to the trash with
 * TrashManager. It then runs TrashItemsLoader synchronously and expects no error and exactly one
 * entry with the file's name. Storage must be granted and mounted first so the file can be
 * written.
 */
package trash.actions;

import static org.junit.Assert.*;

import android.os.Environment;

import app.accounts.files.FileEntry;
import app.ribbon.viewoptions.LoadResult;

import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;

import e.k.p0.trash.TrashManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Recycle bin: a file the delete path moves to the trash (TrashManager.moveToTrash) is listed by the recycle bin's loader under its own name. */
@RunWith(RobolectricTestRunner.class)
public class TrashItemsLoaderTest {

    @Test
    public void fileMovedToTrashIsListedInTheRecycleBin() throws Exception {
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();

        // System.nanoTime in the name keeps this file apart from others already on the volume.
        File file = new File(Environment.getExternalStorageDirectory(), "report-" + System.nanoTime() + ".txt");
        try (FileOutputStream os = new FileOutputStream(file)) { os.write("some text".getBytes()); }

        assertTrue(new TrashManager().moveToTrash(new FileListEntry(file)));

        LoadResult r = new TrashItemsLoader().loadInBackground();
        assertNull(android.util.Log.getStackTraceString(r.error), r.error);
        // Exactly one entry means the trash must have held nothing else before this test.
        assertEquals(1, r.allEntries.size());
        FileEntry e = r.allEntries.get(0);
        assertEquals(file.getName(), e.getName());
    }
}
