package com.fenlerel.libfilemng.copypaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.zip.ZipFile;

import app.accounts.files.FileEntry;

/**
 * Compress runs as background tasks of the task service, started from the
 * browser host's task manager as the folder screens start them; results reach the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivoViaManagerCompressTest extends PrivoViaManagerTestBase {
    @Test
    public void compressZipsTheEntriesIntoTheFolder() throws Exception {
        File a = write(new File(dir, "a.txt"), "hello");
        File sub = new File(dir, "sub");
        sub.mkdir();
        write(new File(sub, "b.txt"), "b");

        new PrivoViaManager.CompressOp(new FileEntry[]{entry(a), entry(sub)}, Uri.fromFile(dir), "pack.zip").start2(host);

        Object[] r = runToResult();
        assertEquals(PrivoViaManager.OpType.Compress, r[0]);
        assertEquals(PrivoViaManager.OpResult.Success, r[1]);
        File zip = new File(dir, "pack.zip");
        assertTrue(zip.isFile());
        try (ZipFile z = new ZipFile(zip)) {
            assertNotNull(z.getEntry("a.txt"));
            assertNotNull(z.getEntry("sub/b.txt"));
        }
    }

}
