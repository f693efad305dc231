/*
 * Each test writes files under the base class's app-private ops folder, asks the host's
 * PrivoViaManager for one operation, and then either calls runToResult, which passes the queued
 * task-start intent to the service and waits, or reads the listener's results directly. Each
 * result is recorded as operation type, outcome and entry list. Delete first shows a confirm
 * dialog, so the test presses a button before any task exists. Declining reports Cancelled and
 * never reaches the service.
 */
package com.fenlerel.libfilemng.copypaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import app.accounts.files.FileEntry;

/**
 * Copy, cut, paste, delete and compress run as background tasks of the task service, started from the
 * browser host's task manager as the folder screens start them; results reach the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivoViaManagerTest extends PrivoViaManagerTestBase {
    @Test
    public void deleteAfterConfirmRemovesFileAndFolder() throws Exception {
        File a = write(new File(dir, "a.txt"), "a");
        File sub = new File(dir, "sub");
        sub.mkdir();
        write(new File(sub, "b.txt"), "b");

        // Nothing is deleted yet; the call shows the confirm dialog first.
        host.getTaskManager().deleteEntries(new FileEntry[]{entry(a), entry(sub)}, Uri.fromFile(dir), false, listener);
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The message shows whichever dialog did appear when it is not the expected AlertDialog.
        assertTrue(String.valueOf(confirm), confirm instanceof AlertDialog);
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Pressing the positive button queues the task start that runToResult hands to the
        // service.
        Object[] r = runToResult();
        assertEquals(PrivoViaManager.OpType.Delete, r[0]);
        assertEquals(PrivoViaManager.OpResult.Success, r[1]);
        // The third element lists the deleted entries: the file and the folder, counted as two
        // even though the folder held b.txt.
        assertEquals(2, ((List<?>) r[2]).size());
        assertFalse(a.exists());
        assertFalse(sub.exists());
    }

    @Test
    public void copyThenPasteWritesACopyAndKeepsTheSource() throws Exception {
        File a = write(new File(dir, "a.txt"), "hello");
        File target = new File(dir, "target");
        target.mkdir();
        PrivoViaManager m = host.getTaskManager();

        // The clipboard is filled first, because pasteFromClipboard reads from it.
        m.saveClipboard(false, com.fenlerel.filemano.R.plurals.number_copy_items,
                new Uri[]{Uri.fromFile(a)}, Uri.fromFile(dir), true, false);
        PasteArgs args = new PasteArgs();
        // PasteArgs already holds a targetFolder object; only its URI is set here.
        args.targetFolder.uri = Uri.fromFile(target);
        m.pasteFromClipboard(args, listener);

        Object[] r = runToResult();
        assertEquals(PrivoViaManager.OpType.Paste, r[0]);
        assertTrue(new File(target, "a.txt").isFile());
        // The five bytes of "hello".
        assertEquals(5, new File(target, "a.txt").length());
        assertTrue(a.exists());
    }

    @Test
    public void moveToFolderTakesTheFileAway() throws Exception {
        File a = write(new File(dir, "a.txt"), "hello");
        File target = new File(dir, "target");
        target.mkdir();

        // No clipboard is involved here, and the result is still reported as a Paste.
        host.getTaskManager().moveToFolder(new Uri[]{Uri.fromFile(a)}, Uri.fromFile(dir), Uri.fromFile(target), listener, false);

        Object[] r = runToResult();
        assertEquals(PrivoViaManager.OpType.Paste, r[0]);
        assertTrue(new File(target, "a.txt").isFile());
        assertFalse(a.exists());
    }

    @Test
    public void cutToFolderTakesTheFileAway() throws Exception {
        File a = write(new File(dir, "a.txt"), "hello");
        File target = new File(dir, "target");
        target.mkdir();

        // Like moveToFolder, this reports as a Paste and leaves no source behind.
        host.getTaskManager().cutToFolder(new Uri[]{Uri.fromFile(a)}, Uri.fromFile(dir), Uri.fromFile(target), listener, false);

        Object[] r = runToResult();
        assertEquals(PrivoViaManager.OpType.Paste, r[0]);
        assertTrue(new File(target, "a.txt").isFile());
        assertFalse(a.exists());
    }

    @Test
    public void declinedDeleteKeepsTheFileAndReportsCancelled() throws Exception {
        File a = write(new File(dir, "a.txt"), "a");

        host.getTaskManager().deleteEntries(new FileEntry[]{entry(a)}, Uri.fromFile(dir), false, listener);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Running the looper after the click lets the cancel reach the listener; runToResult is
        // not used because no task is started.
        idle();

        // Exactly one result, so a cancel is not reported twice.
        assertEquals(1, results.size());
        assertEquals(PrivoViaManager.OpType.Delete, results.get(0)[0]);
        assertEquals(PrivoViaManager.OpResult.Cancelled, results.get(0)[1]);
        assertTrue(a.exists());
    }
}
