package com.fenlerel.office.onlineDocs.accounts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.fenlerel.office.onlineDocs.AccountType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.accounts.files.FileEntry;
import app.core2.BaseApplication;
import e.k.deletion.DeleteTask;
import replacement.gdrive.DriveReplacementServer;

/** Google Drive accounts on google-api-services-drive, against the loopback Drive replacement. */
@RunWith(RobolectricTestRunner.class)
public class GoogleAccount2Test {
    DriveReplacementServer server;

    @Before
    public void startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new DriveReplacementServer(2);
        server.start();
        server.addToken("tok-ann", "ann@gmail.test");
        // The setting is read through BaseApplication.get(), the first application of the run.
        BaseApplication.get().getSharedPreferences(BaseTryOpAccount.HOSTS_PREFS, 0).edit()
                .putString(AccountType.Google.authority, server.getHostSetting()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Keeps the entries in their given order, so each assert checks the order as well as the
     * names.
     */
    private static List<String> names(FileEntry[] entries) {
        List<String> out = new ArrayList<>();
        for (FileEntry e : entries)
            out.add(e.getName());
        return out;
    }

    @Test
    public void aSignInAnswerIsTakenOnlyWithEmailAndToken() {
        // A null name lets the first accepted answer set the account's name.
        GoogleAccount2 acc = new GoogleAccount2(null);
        // An answer missing either the email or the token is refused, whatever else it carries.
        assertFalse(acc.isValid(null, "tok-ann", null));
        assertFalse(acc.isValid("ann@gmail.test", null, null));
        assertTrue(acc.isValid("ann@gmail.test", "tok-ann", "refresh"));
        assertEquals("ann@gmail.test", acc.getName());
        // The account already carries ann's name and the server knows no tok-bob, so this answer
        // is refused.
        assertFalse(acc.isValid("bob@gmail.test", "tok-bob", null));
    }

    @Test
    public void listsMyDriveAndSharedCreatesAndUploads() throws Throwable {
        server.put("root", "a.txt", "A".getBytes(StandardCharsets.UTF_8), false);
        server.put("root", "b.txt", "B".getBytes(StandardCharsets.UTF_8), false);
        server.put("root", "Docs", null, false);
        // This entry has no parent and the true flag, and it must appear only under "Shared with
        // me", not in My Drive.
        server.put(null, "from-bob.txt", "S".getBytes(StandardCharsets.UTF_8), true);
        GoogleAccount2 acc = new GoogleAccount2(null);
        assertTrue(acc.isValid("ann@gmail.test", "tok-ann", "refresh"));

        // The account root is virtual and lists only these two folders.
        assertEquals(List.of("My Drive", "Shared with me"), names(acc.listFolder(acc.toUri(), false)));
        // Each folder segment is the display name, an asterisk and the Drive id: "root" for My
        // Drive and "shared_with_me" for the shared list. appendEncodedPath keeps the space and
        // the asterisk exactly as written.
        Uri myDrive = acc.toUri().buildUpon().appendEncodedPath("My Drive*root").build();
        assertEquals(List.of("a.txt", "b.txt", "Docs"), names(acc.listFolder(myDrive, false)));
        Uri shared = acc.toUri().buildUpon().appendEncodedPath("Shared with me*shared_with_me").build();
        assertEquals(List.of("from-bob.txt"), names(acc.listFolder(shared, false)));

        FileEntry folder = acc.createFolder(myDrive, "New");
        String folderId = server.find("root", "New");
        assertNotNull(folderId);
        // The id the server gave the new folder must end the entry's URI, after an asterisk.
        assertTrue(folder.getUri().toString().endsWith("*" + folderId));

        byte[] data = "uploaded".getBytes(StandardCharsets.UTF_8);
        FileEntry up = acc.uploadStream(folder.getUri(), "up.txt", new ByteArrayInputStream(data), "text/plain", data.length);
        String upId = server.find(folderId, "up.txt");
        assertArrayEquals(data, server.content(upId));
        FileEntry read = acc.getEntry(up.getUri());
        try (InputStream in = read.openContent()) {
            assertArrayEquals(data, in.readAllBytes());
        }

        read.rename("renamed.txt"); // as the rename dialog does
        // rename keeps the file's Drive id, so the same id is now found under the new name and the
        // old name is gone.
        assertEquals(upId, server.find(folderId, "renamed.txt"));
        assertNull(server.find(folderId, "up.txt"));
        assertEquals(List.of("renamed.txt"), names(acc.listFolder(folder.getUri(), false)));

        // the delete command's task moves the file to the drive's trash
        DeleteTask delete = new DeleteTask();
        // After runTask the file is missing both from a lookup by name and from the folder's
        // listing.
        delete.entries = new FileEntry[]{read};
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(read.getUri());
        delete.setup(uris, folder.getUri(), false);
        delete.runTask();
        assertNull(delete.error);
        assertNull(server.find(folderId, "renamed.txt"));
        assertEquals(List.of(), names(acc.listFolder(folder.getUri(), false)));
    }

    @Test
    public void aTypeSearchLeavesOutTheExcludedTypes() throws Throwable {
        server.put("root", "a.png", "P".getBytes(StandardCharsets.UTF_8), false);
        server.put("root", "b.jpg", "J".getBytes(StandardCharsets.UTF_8), false);
        GoogleAccount2 acc = new GoogleAccount2(null);
        assertTrue(acc.isValid("ann@gmail.test", "tok-ann", "refresh"));
        // b.jpg matches the png and jpg extensions and the image/ prefix, yet the third set,
        // image/jpeg, drops it. So an excluded type outweighs a matching extension.
        List<FileEntry> found = acc.searchByType(Set.of("png", "jpg"), Set.of("image/"), Set.of("image/jpeg"));
        assertEquals(List.of("a.png"), names(found.toArray(new FileEntry[0])));
    }
}
