/*
 * Tests DropBoxAcc2 against DropboxReplacementServer, a local server that keeps its files in a
 * directory under the app's files dir, so every remote change can be checked on disk. Before each
 * test the server starts and learns the token "tok-ann" for "Ann Lee". Its host setting is then
 * written into the hosts preferences named by BaseTryOpAccount, and the server stops after each
 * test. The tests cover adding an account from a token, listing the root, creating folders,
 * uploading, reading back, renaming, deleting through DeleteTask and a refused token.
 */
package com.fenlerel.office.onlineDocs.accounts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.filesList.FileAlreadyExistsException;
import com.fenlerel.office.onlineDocs.NoAccountException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.accounts.files.FileEntry;
import app.core2.BaseApplication;
import e.k.deletion.DeleteTask;
import replacement.dropbox.DropboxReplacementServer;

/** Dropbox accounts on the Dropbox SDK, against the loopback Dropbox replacement. */
@RunWith(RobolectricTestRunner.class)
public class DropBoxAcc2Test {
    DropboxReplacementServer server;
    /**
     * Directory the server uses as the Dropbox root. Tests put files here before acting and check
     * the results here afterwards.
     */
    File root;

    @Before
    public void startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        root = new File(app.getFilesDir(), "dropbox-server");
        server = new DropboxReplacementServer(root, 2);
        server.start();
        server.addToken("tok-ann", "Ann Lee");
        // The setting is read through BaseApplication.get(), the first application of the run.
        BaseApplication.get().getSharedPreferences(BaseTryOpAccount.HOSTS_PREFS, 0).edit()
                .putString("dropbox", server.getHostSetting()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 250 times, idling the main looper and sleeping 20 ms each round, which is about
     * five seconds of sleep at most. It then asserts the condition, so the test fails if the
     * condition never became true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void write(File f, String text) throws Exception {
        // Creates any missing parent folders first, so a file can be written straight into a
        // subfolder of the server root.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aTokenAddsTheAccountUnderTheDropboxUsersName() throws Exception {
        DropBoxAcc2 acc = new DropBoxAcc2(null);
        acc.onTokenReceived("tok-ann");
        Uri uri = Uri.parse("account://dropbox/Ann%20Lee");
        // The account can appear only after work on the main looper, which is why the test waits
        // for it.
        await(() -> AccountMethods.get().accountExist(uri));
        assertEquals("Ann Lee", AccountMethods.get().findAccount(uri).getName());
    }

    @Test
    public void listsAllPagesCreatesFoldersAndUploads() throws Throwable {
        write(new File(root, "a.txt"), "A");
        write(new File(root, "b.txt"), "B");
        write(new File(root, "c.txt"), "C");
        new File(root, "Docs").mkdirs();
        DropBoxAcc2 acc = new DropBoxAcc2("Ann Lee");
        acc.onTokenReceived("tok-ann");

        List<String> names = new ArrayList<>();
        for (FileEntry e : acc.listFolder(acc.toUri(), false))
            names.add(e.getName());
        // The three files are listed before the folder, even though "Docs" would sort first in
        // plain string order, since 'D' comes before 'a'.
        assertEquals(List.of("a.txt", "b.txt", "c.txt", "Docs"), names);

        FileEntry folder = acc.createFolder(acc.toUri(), "New");
        assertTrue(new File(root, "New").isDirectory());
        // The new folder's URI is the account URI with the folder name appended as one path
        // segment.
        assertEquals(acc.toUri().buildUpon().appendPath("New").build(), folder.getUri());
        // Creating a second folder with the same name must throw FileAlreadyExistsException,
        // rather than succeed or pick another name.
        try {
            acc.createFolder(acc.toUri(), "New");
            fail();
        } catch (FileAlreadyExistsException expected) {
        }

        byte[] data = "uploaded".getBytes(StandardCharsets.UTF_8);
        // The last argument is the byte count, which is 8 for "uploaded".
        FileEntry up = acc.uploadStream(folder.getUri(), "up.txt", new ByteArrayInputStream(data), "text/plain", data.length);
        assertArrayEquals(data, Files.readAllBytes(new File(root, "New/up.txt").toPath()));
        FileEntry read = acc.getEntry(up.getUri());
        assertNotNull(read);
        try (InputStream in = read.openContent()) {
            assertArrayEquals(data, in.readAllBytes());
        }

        // rename also updates the entry itself, so afterwards its URI points at the new name in
        // the same folder.
        read.rename("renamed.txt"); // as the rename dialog does
        assertFalse(new File(root, "New/up.txt").exists());
        assertArrayEquals(data, Files.readAllBytes(new File(root, "New/renamed.txt").toPath()));
        assertEquals(folder.getUri().buildUpon().appendPath("renamed.txt").build(), read.getUri());

        // the delete command's task deletes the file on the service
        DeleteTask delete = new DeleteTask();
        // DeleteTask is given its entries and set up directly, then runTask is called on this
        // thread and checked at once. A null error means success.
        delete.entries = new FileEntry[]{read};
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(read.getUri());
        delete.setup(uris, folder.getUri(), false);
        delete.runTask();
        assertNull(delete.error);
        assertFalse(new File(root, "New/renamed.txt").exists());
        // Only the file is deleted, and the folder that held it remains.
        assertTrue(new File(root, "New").isDirectory());
    }

    @Test
    public void aRefusedTokenEndsTheSignIn() throws Exception {
        DropBoxAcc2 acc = new DropBoxAcc2("Ann Lee");
        // The server has no "revoked" token, so every call made with it is refused.
        acc.onTokenReceived("revoked");
        try {
            // withClient reports the refusal as NoAccountException instead of returning a result.
            acc.withClient(false, c -> c.files().listFolder(""));
            fail();
        } catch (NoAccountException expected) {
        }
        try {
            acc.withClient(false, c -> c.files().listFolder(""));
            fail();
        } catch (NoAccountException expected) {
            // no token is left to try
        }
    }
}
