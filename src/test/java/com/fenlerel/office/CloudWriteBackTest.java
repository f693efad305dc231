package com.fenlerel.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlerel.office.onlineDocs.accounts.BoxAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.accounts.files.FileEntry;
import e.k.remotefiles.OfflineAvailableListener;

/**
 * Another app wrote a cloud file through the app's provider: when it closes the descriptor, the
 * copy written in the offline folder goes up to the account under the file's name.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudWriteBackTest {
    @Test
    public void aClosedWriteGoesUpToTheCloudFile() throws Throwable {
        BoxAccount acc = new BoxAccount("ann@box.test");
        File box = AccountAuthActivityTest.signInBox(acc);
        try (FileOutputStream out = new FileOutputStream(new File(box, "notes.txt"))) {
            out.write("old".getBytes(StandardCharsets.UTF_8));
        }
        FileEntry notes = acc.listFolder(acc.toUri(), false)[0];
        File written = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes_1.txt");
        Files.write(written.toPath(), "new text".getBytes(StandardCharsets.UTF_8));

        new OfflineAvailableListener(notes.getUri(), written, notes).onClose(null);

        File stored = new File(box, "notes.txt");
        for (int i = 0; i < 100 && stored.length() != 8; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("new text", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
        assertEquals(1, box.list().length);
        assertTrue(written.exists()); // kept as the offline copy
    }
}
