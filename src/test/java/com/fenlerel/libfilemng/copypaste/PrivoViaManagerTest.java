package com.fenlerel.libfilemng.copypaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import app.accounts.files.FileEntry;
import app.backup.FileBrowserActivity;
import app.backup.UriOps;
import app.paste.PasteOpListener;

/**
 * Copy, cut, paste, delete and compress run as background tasks of the task service, started from the
 * browser host's task manager as the folder screens start them; results reach the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivoViaManagerTest {
    private Application app;
    private PrivoViaServiceImpl service;
    private FileBrowserActivity host;
    private File dir;
    private final List<Object[]> results = new ArrayList<>();
    private final PasteOpListener listener = new PasteOpListener() {
        @Override
        public void onOpCompleted(PrivoViaManager.OpType opType, PrivoViaManager.OpResult result, List<FileEntry> data,
                                  PasteArgs pasteArgs) {
            results.add(new Object[]{opType, result, data});
        }
    };

    @Before
    public void startHostAndService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The device's shared storage, which the storage checks read; files under the app's own storage need no grant.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        dir = new File(app.getFilesDir(), "ops");
        assertTrue(dir.mkdirs());
        Intent bind = new Intent(app, PrivoViaServiceImpl.class);
        service = Robolectric.buildService(PrivoViaServiceImpl.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, PrivoViaServiceImpl.class), service.onBind(bind));
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir));
        launch.setComponent(new ComponentName(app, NorveTroBrowserWithDrawer.class));
        host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, launch).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File write(File f, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("UTF-8"));
        }
        return f;
    }

    /** Hands the service the start the manager asked for, then waits for the task's result. */
    private Object[] runToResult() throws Exception {
        idle();
        Intent start = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.hasExtra("taskId"))
                start = i;
        assertNotNull("the task was not handed to the service", start);
        service.onStartCommand(start, 0, 1);
        for (int n = 0; n < 200 && results.isEmpty(); n++) {
            Thread.sleep(25);
            idle();
        }
        assertFalse("no result", results.isEmpty());
        return results.get(0);
    }

    private FileEntry entry(File f) {
        return UriOps.getEntry(Uri.fromFile(f), null);
    }

    @Test
    public void deleteAfterConfirmRemovesFileAndFolder() throws Exception {
        File a = write(new File(dir, "a.txt"), "a");
        File sub = new File(dir, "sub");
        sub.mkdir();
        write(new File(sub, "b.txt"), "b");

        host.getTaskManager().deleteEntries(new FileEntry[]{entry(a), entry(sub)}, Uri.fromFile(dir), false, listener);
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(confirm), confirm instanceof AlertDialog);
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Object[] r = runToResult();
        assertEquals(PrivoViaManager.OpType.Delete, r[0]);
        assertEquals(PrivoViaManager.OpResult.Success, r[1]);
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

        m.saveClipboard(false, com.fenlerel.filemano.R.plurals.number_copy_items,
                new Uri[]{Uri.fromFile(a)}, Uri.fromFile(dir), true, false);
        PasteArgs args = new PasteArgs();
        args.targetFolder.uri = Uri.fromFile(target);
        m.pasteFromClipboard(args, listener);

        Object[] r = runToResult();
        assertEquals(PrivoViaManager.OpType.Paste, r[0]);
        assertTrue(new File(target, "a.txt").isFile());
        assertEquals(5, new File(target, "a.txt").length());
        assertTrue(a.exists());
    }

    @Test
    public void moveToFolderTakesTheFileAway() throws Exception {
        File a = write(new File(dir, "a.txt"), "hello");
        File target = new File(dir, "target");
        target.mkdir();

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

        host.getTaskManager().cutToFolder(new Uri[]{Uri.fromFile(a)}, Uri.fromFile(dir), Uri.fromFile(target), listener, false);

        Object[] r = runToResult();
        assertEquals(PrivoViaManager.OpType.Paste, r[0]);
        assertTrue(new File(target, "a.txt").isFile());
        assertFalse(a.exists());
    }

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

    @Test
    public void declinedDeleteKeepsTheFileAndReportsCancelled() throws Exception {
        File a = write(new File(dir, "a.txt"), "a");

        host.getTaskManager().deleteEntries(new FileEntry[]{entry(a)}, Uri.fromFile(dir), false, listener);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertEquals(1, results.size());
        assertEquals(PrivoViaManager.OpType.Delete, results.get(0)[0]);
        assertEquals(PrivoViaManager.OpResult.Cancelled, results.get(0)[1]);
        assertTrue(a.exists());
    }
}
