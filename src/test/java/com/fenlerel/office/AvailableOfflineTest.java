/*
 * Turns "available offline" on and then off for a file in a Box account signed in through
 * AccountAuthActivityTest.signInBox. It checks the local copy's content, the bridge's offline
 * state and the cache path set on a listed entry. switchOffline runs
 * OfflineFiles.setAvailableOffline and waits for its completion callback before any check.
 */
package com.fenlerel.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.fenlerel.office.onlineDocs.accounts.BoxAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import app.about.OfflineFiles;
import app.accounts.files.FileEntry;
import app.backup.FileOps;

/**
 * The "available offline" switch on a cloud file: turned on, a local copy of the file is kept and
 * the file's listing entry shows it; turned off, the copy is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class AvailableOfflineTest {
    @Test
    public void aFileMadeAvailableOfflineKeepsALocalCopyUntilTurnedOff() throws Throwable {
        BoxAccount acc = new BoxAccount("ann@box.test");
        // The account root starts empty, so the single file written next is the only listed entry.
        File box = AccountAuthActivityTest.signInBox(acc);
        Files.write(new File(box, "notes.txt").toPath(), "kept text".getBytes(StandardCharsets.UTF_8));
        // Index 0 is safe because notes.txt is the root's only file.
        FileEntry notes = acc.listFolder(acc.toUri(), false)[0];
        Uri uri = notes.getUri();

        switchOffline(notes, true);

        File copy = FileOps.accountBridge.getAvailableOfflineFile(uri);
        assertNotNull(copy);
        assertEquals("kept text", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        assertTrue(FileOps.accountBridge.isAvailableOffline(uri));
        // A fresh listing is taken, and passing it to setAvailableOfflineFiles is what sets the
        // entry's cache path to the local copy.
        FileEntry listed = acc.listFolder(acc.toUri(), false)[0];
        FileOps.offlineFiles.setAvailableOfflineFiles(Collections.singletonList(listed));
        assertEquals(copy.getPath(), listed.getCachePath());

        switchOffline(notes, false);

        assertFalse(FileOps.accountBridge.isAvailableOffline(uri));
        assertNull(FileOps.accountBridge.getAvailableOfflineFile(uri));
        // Turning the switch off deletes the local copy, while the file in the account stays, as
        // the next line checks.
        assertFalse(copy.exists());
        assertTrue(new File(box, "notes.txt").exists());
    }

    /**
     * Passes a callback that sets done. It then polls at most 100 times, sleeping 50 ms and idling
     * the main looper each time, and fails if the callback never ran.
     */
    private static void switchOffline(FileEntry entry, boolean on) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        OfflineFiles.setAvailableOffline(entry, on, false, false, () -> done.set(true), false);
        for (int i = 0; i < 100 && !done.get(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.get());
    }
}
