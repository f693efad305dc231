/*
 * Checks that file operations in a saved FTP server's folder, opened from the drawer, act on the
 * fake server's file system. The first test copies a five-byte `a.txt` from Internal storage and
 * pastes it into `/pub`, then creates an empty `new.txt` through the toolbar. Each time it waits
 * until the server holds the expected size. The second test makes the server drop the connection
 * on RMD, deletes the folder `Sub`, and runs the task service until the confirmation dialog is
 * replaced. It expects the folder to remain and a new dialog to appear. Both tests stop the server
 * in a finally block, so a failed assertion still releases it.
 */
package app.main.filemng.fragment.ftp;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.EntryMenuTest;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.backup.FileBrowserActivity;
import app.navdrawer.NavDrawerHostTest;
import app.privovia.PrivoViaTestSupport;

/** A saved FTP server's folder, opened from the drawer: a file copied in Internal storage is pasted onto the server, and New file makes an empty one there; a folder delete that the server cuts off ends in an error. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FtpFolderWriteTest {
    /**
     * This gives the size of a file on the fake server, or -1 when the path does not exist; only
     * file paths are passed to it.
     */
    private static long size(UnixFakeFileSystem fs, String path) {
        return fs.exists(path) ? ((FileEntry) fs.getEntry(path)).getSize() : -1;
    }

    @Test
    public void pasteAndNewFileLandOnTheServer() throws Exception {
        UnixFakeFileSystem fs = new UnixFakeFileSystem();
        fs.add(new DirectoryEntry("/pub"));
        // The helper saves a server entry for this fake server; the tests reach it in the drawer's
        // FTP list under the row "loopback".
        FakeFtpServer server = FileListTapTest.savedFtpServer(fs);
        try {
            // The task service is bound before pasting so the copy task it starts can be run from
            // the test with `runStartedTasks`.
            PrivoViaServiceImpl tasks = PrivoViaTestSupport.bindTaskService();
            // The helper returns the browser with `a.txt` already copied from Internal storage;
            // the server must receive its 5 bytes.
            FileBrowserActivity host = ToolbarMenuTest.copyInInternalStorage("a.txt");
            NavDrawerHostTest.tap((NorveTroBrowserWithDrawer) host, app.accounts.files.FileEntry.ftpUri);
            FileListTapTest.tap(host, "loopback");
            FileListTapTest.tap(host, "pub");
            DirFragment pub = ToolbarMenuTest.listed(host);

            // Pasting runs through the task service, so the helper keeps running tasks until the
            // server's copy reaches 5 bytes.
            ToolbarMenuTest.paste(pub, tasks, () -> size(fs, "/pub/a.txt") == 5);
            assertEquals("the size of a.txt on the server (-1: none)", 5, size(fs, "/pub/a.txt"));

            // The create-file dialog's name is typed and confirmed; the new file must land on the
            // server with size 0.
            ToolbarMenuTest.typeName(pub, R.id.menu_create_new_file, "new.txt").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ToolbarMenuTest.until(() -> size(fs, "/pub/new.txt") == 0);
            assertEquals("the size of new.txt on the server (-1: none)", 0, size(fs, "/pub/new.txt"));
            assertNotNull("new.txt is not listed", FileListTapTest.row(host, "new.txt"));
        } finally {
            server.stop();
        }
    }

    /** A folder whose delete the server cuts off (the connection dropped at its RMD) stays there, and the delete ends in an error, not as done. */
    @Test
    public void aFolderDeleteCutOffEndsInAnError() throws Exception {
        UnixFakeFileSystem fs = new UnixFakeFileSystem();
        // Adding the file also makes its parent folders, so `/pub/Sub` exists as a non-empty
        // folder.
        fs.add(new FileEntry("/pub/Sub/in.txt", "inside"));
        FakeFtpServer server = FileListTapTest.savedFtpServer(fs);
        // Closing the session on RMD cuts the connection at the moment the folder itself would be
        // removed, after its contents.
        server.setCommandHandler("RMD", (command, session) -> session.close());
        try {
            PrivoViaServiceImpl tasks = PrivoViaTestSupport.bindTaskService();
            NorveTroBrowserWithDrawer host = NavDrawerHostTest.launch();
            NavDrawerHostTest.tap(host, app.accounts.files.FileEntry.ftpUri);
            FileListTapTest.tap(host, "loopback");
            FileListTapTest.tap(host, "pub");
            EntryMenuTest.tapInSelectionBar(ToolbarMenuTest.listed(host), R.id.menu_delete, "Sub");
            Dialog confirm = ShadowDialog.getLatestDialog();
            ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // This runs the started tasks up to 300 times while the confirmation is still the
            // latest dialog; any newer dialog ends the wait.
            for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == confirm; i++)
                PrivoViaTestSupport.runStartedTasks(tasks);
            // The folder must still be on the server, because its RMD never got a reply.
            assertTrue(fs.exists("/pub/Sub"));
            assertNotSame("no error shown", confirm, ShadowDialog.getLatestDialog());
        } finally {
            server.stop();
        }
    }
}
