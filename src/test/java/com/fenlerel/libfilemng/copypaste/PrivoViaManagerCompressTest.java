package com.fenlerel.libfilemng.copypaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.zip.ZipFile;

import app.accounts.files.FileEntry;

/**
 * Compress runs as a background task of the task service, started from the browser host's task
 * manager as the folder screens start it; the archive is written into the folder. The ZIP is written through
 * a pipe, so the test gives it a blocking pipe (ShadowFifoPipe) in place of Robolectric's file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFifoPipe.class)
public class PrivoViaManagerCompressTest extends PrivoViaManagerTestBase {
    @Test
    public void compressZipsTheEntriesIntoTheFolder() throws Exception {
        File a = write(new File(dir, "a.txt"), "hello");
        File sub = new File(dir, "sub");
        sub.mkdir();
        write(new File(sub, "b.txt"), "b");

        new PrivoViaManager.CompressOp(new FileEntry[]{entry(a), entry(sub)}, Uri.fromFile(dir), "pack.zip").start2(host);

        // The folder screen's task manager gets the result; the test waits for the service to finish the task.
        idle();
        Intent start = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.hasExtra("taskId"))
                start = i;
        assertNotNull("the task was not handed to the service", start);
        service.onStartCommand(start, 0, 1);
        for (int n = 0; n < 400 && service.tasks.size() > 0; n++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue("the task did not finish", service.tasks.size() == 0);
        File zip = new File(dir, "pack.zip");
        assertTrue(zip.isFile());
        try (ZipFile z = new ZipFile(zip)) {
            assertEquals("hello", new String(z.getInputStream(z.getEntry("a.txt")).readAllBytes(), "UTF-8"));
            assertNotNull(z.getEntry("sub/b.txt"));
        }
    }

}
