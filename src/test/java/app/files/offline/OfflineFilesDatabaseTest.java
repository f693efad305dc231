package app.files.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Offline copies of cloud files: a copy saved for upload waits in the pending queue, is found by
 * its cloud uri (unless the caller skips pending ones), and goes with its file when removed.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineFilesDatabaseTest {

    @Test
    public void aSavedCopyIsPendingFoundByItsCloudUriAndRemovedWithItsFile() throws Exception {
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "offline/report.pdf");
        assertTrue(local.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(new byte[]{1, 2, 3});
        }
        Uri cloud = Uri.parse("account://dorleria/anna/Docs/report.pdf");
        OfflineFilesDatabase db = OfflineFilesDatabase.getInstance();
        db.saveEntry(cloud, Uri.fromFile(local), 3, 1000L, -1L, null, null, "application/pdf");

        assertEquals(Uri.fromFile(local), db.getLocalUri(cloud, false));
        assertNull(db.getLocalUri(cloud, true));
        try (Cursor pending = db.queryPending(true)) {
            assertEquals(1, pending.getCount());
        }

        assertEquals(1, db.deleteByLocalUri(Uri.fromFile(local)));
        assertFalse(local.exists());
        assertNull(db.getLocalUri(cloud, false));
    }

    /** An offline copy changed in place and queued for upload under the same file keeps that file. */
    @Test
    public void anOfflineCopyQueuedForUploadKeepsItsFile() throws Exception {
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "offline/notes.txt");
        local.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(new byte[]{1, 2, 3});
        }
        Uri cloud = Uri.parse("account://dorleria/anna/Docs/notes.txt");
        OfflineFilesDatabase db = OfflineFilesDatabase.getInstance();
        db.saveOfflineCopy(cloud, Uri.fromFile(local), 3, null);
        db.saveEntry(cloud, Uri.fromFile(local), 3, 2000L, -1L, null, null, "text/plain");

        assertTrue(local.exists());
        assertEquals(Uri.fromFile(local), db.getLocalUri(cloud, false));
    }
}
