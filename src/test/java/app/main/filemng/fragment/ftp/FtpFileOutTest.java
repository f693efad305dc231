package app.main.filemng.fragment.ftp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.EntryMenuTest;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

import app.accounts.files.FileEntry;
import app.navdrawer.NavDrawerHostTest;
import app.privovia.PrivoViaTestSupport;

/**
 * Files out of an FTP folder opened from the launcher's drawer (a saved server on loopback, its folder pub): one copied by
 * the selection bar is pasted into Internal storage with the server's bytes; a tapped text file is read through the VIEW
 * intent's uri (the app's provider) with Robolectric's network, connected but with no validated internet, as a local
 * network has; one gone from the server meanwhile is not found.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FtpFileOutTest {
    private FakeFtpServer server;
    private final UnixFakeFileSystem fs = new UnixFakeFileSystem();
    private NorveTroBrowserWithDrawer a;

    @Before
    public void openPub() throws Exception {
        fs.add(new DirectoryEntry("/pub"));
        fs.add(new org.mockftpserver.fake.filesystem.FileEntry("/pub/notes.txt", "the server's notes"));
        fs.add(new org.mockftpserver.fake.filesystem.FileEntry("/pub/old.txt", "old"));
        fs.add(new org.mockftpserver.fake.filesystem.FileEntry("/pub/Sub/in.txt", "inside"));
        server = FileListTapTest.savedFtpServer(fs);
        a = NavDrawerHostTest.launch();
        NavDrawerHostTest.tap(a, FileEntry.ftpUri);
        FileListTapTest.tap(a, "loopback");
        FileListTapTest.tap(a, "pub");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The named file (or for "Sub/in.txt", the folder Sub) of the listing shown, copied by its selection bar and pasted by the toolbar of Internal storage (from the drawer): the file's copy there, once it has length bytes. */
    public static File copyIntoInternalStorage(NorveTroBrowserWithDrawer a, String name, int length) throws Exception {
        PrivoViaServiceImpl tasks = PrivoViaTestSupport.bindTaskService();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        EntryMenuTest.tapInSelectionBar((DirFragment) a.getCurrentFragment(), R.id.menu_copy, name.split("/")[0]);
        NavDrawerHostTest.tap(a, Uri.fromFile(Environment.getExternalStorageDirectory()).buildUpon().appendQueryParameter("clearBackStack", "").build());
        ToolbarMenuTest.tap((DirFragment) a.getCurrentFragment(), R.id.menu_paste);
        File copy = new File(Environment.getExternalStorageDirectory(), name);
        for (int i = 0; i < 300 && copy.length() < length; i++)
            PrivoViaTestSupport.runStartedTasks(tasks);
        return copy;
    }

    /** The text that the app's provider gives for the uri of the VIEW intent that a tap on the named row sends. */
    public static String tapAndRead(NorveTroBrowserWithDrawer a, String name) throws Exception {
        FileListTapTest.tap(a, name);
        return readOpened(a);
    }

    /** The text that the app's provider gives for the uri of the VIEW intent that the activity sends next. */
    public static String readOpened(android.app.Activity a) throws Exception {
        Intent view = null;
        for (int n = 0; n < 100 && view == null; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            view = shadowOf(a).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        try (InputStream in = a.getContentResolver().openInputStream(view.getData())) {
            return IOUtils.toString(in, "UTF-8");
        }
    }

    @Test
    public void aCopiedFileIsPastedIntoInternalStorage() throws Exception {
        File copy = copyIntoInternalStorage(a, "notes.txt", 18);
        assertEquals("the server's notes", new String(Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void aCopiedFolderIsPastedWithItsFile() throws Exception {
        File copy = copyIntoInternalStorage(a, "Sub/in.txt", 6);
        assertEquals("inside", new String(Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void aTappedTextFileIsReadFromTheServer() throws Exception {
        assertEquals("the server's notes", tapAndRead(a, "notes.txt"));
        fs.delete("/pub/old.txt");
        Thread.sleep(600); // a second open at once is dropped
        assertThrows(FileNotFoundException.class, () -> tapAndRead(a, "old.txt"));
    }
}
