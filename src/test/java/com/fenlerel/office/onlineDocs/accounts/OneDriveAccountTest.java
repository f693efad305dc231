/*
 * Runs a OneDrive sign-in from end to end. The test taps the OneDrive entry on the add-cloud
 * screen, starts AccountAuthActivity with the intent the tap produces, and waits until
 * AccountMethods knows the account. OneDriveReplacementServer serves a directory under the app's
 * files dir, and its host setting is written under the SkyDrive authority before each test, so
 * every remote change can be checked on disk. With the account in hand, the test lists the root,
 * uploads and reads back a file, creates and renames a folder, and deletes a folder together with
 * its contents through DeleteTask.
 */
package com.fenlerel.office.onlineDocs.accounts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenlerel.filemano.R;
import com.fenlerel.office.AccountAuthActivity;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.AddCloudScreenTest;
import com.fenlerel.office.onlineDocs.AccountType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

import app.accounts.files.FileEntry;
import app.core2.BaseApplication;
import e.k.deletion.DeleteTask;
import replacement.onedrive.OneDriveReplacementServer;

/** A OneDrive account added through the "add cloud" screen, on the OneDrive SDK stand-in and its loopback replacement. */
@RunWith(RobolectricTestRunner.class)
public class OneDriveAccountTest {
    OneDriveReplacementServer server;
    File root;

    @Before
    public void startServer() throws Exception {
        root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "onedrive-server");
        server = new OneDriveReplacementServer(root, 2);
        server.start();
        // The setting is read through BaseApplication.get(), the first application of the run.
        BaseApplication.get().getSharedPreferences(BaseTryOpAccount.HOSTS_PREFS, 0).edit()
                .putString(AccountType.SkyDrive.authority, server.getHostSetting()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void signInFromAddCloudThenListUploadAndDownload() throws Throwable {
        // Docs is created before the two files, yet the listing below expects it last.
        new File(root, "Docs").mkdirs();
        for (String name : new String[]{"a.txt", "b.txt"})
            try (FileOutputStream out = new FileOutputStream(new File(root, name))) {
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        // signIn is called before the auth screen starts, so the server already holds tok-ann for
        // "Ann Lee" when the flow asks for it.
        server.signIn("tok-ann", "Ann Lee");

        Intent signIn = AddCloudScreenTest.addCloudAndTap(RuntimeEnvironment.getApplication().getString(R.string.onedrive_title));
        // The activity is built with the tap's intent, and setup() takes it from creation to
        // resumed, which starts the sign-in.
        AccountAuthActivity screen = Robolectric.buildActivity(AccountAuthActivity.class, signIn).setup().get();

        Uri uri = Uri.parse("account://skydrive/Ann%20Lee");
        // Up to 250 rounds of looper idling and 20 ms sleeps, about five seconds in all, while the
        // account is added.
        for (int i = 0; i < 250 && !AccountMethods.get().accountExist(uri); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(AccountMethods.get().accountExist(uri));
        // Once the account is added, the auth screen must already be finishing.
        assertTrue(screen.isFinishing());
        OneDriveAccount acc = (OneDriveAccount) AccountMethods.get().findAccount(uri);

        List<String> names = new ArrayList<>();
        for (FileEntry e : acc.listFolder(acc.toUri(), false))
            names.add(e.getName());
        assertEquals(List.of("a.txt", "b.txt", "Docs"), names); // three items over two pages

        // Index 2 relies on the order asserted just above, in which Docs comes third.
        FileEntry docs = acc.listFolder(acc.toUri(), false)[2];
        byte[] data = "uploaded to OneDrive".getBytes(StandardCharsets.UTF_8);
        FileEntry up = acc.uploadStream(docs.getUri(), "up.txt", new ByteArrayInputStream(data), "text/plain", data.length);
        assertArrayEquals(data, Files.readAllBytes(new File(root, "Docs/up.txt").toPath()));
        try (InputStream in = acc.getEntry(up.getUri()).openContent()) {
            assertArrayEquals(data, in.readAllBytes());
        }

        FileEntry made = acc.createFolder(docs.getUri(), "New");
        assertTrue(new File(root, "Docs/New").isDirectory());
        // rename changes the folder on disk and also the entry's own name.
        made.rename("Old"); // as the rename dialog does
        assertTrue(new File(root, "Docs/Old").isDirectory());
        assertFalse(new File(root, "Docs/New").exists());
        assertEquals("Old", made.getName());

        // the delete command's task deletes the folder with what it holds on the drive
        DeleteTask delete = new DeleteTask();
        delete.entries = new FileEntry[]{docs};
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(docs.getUri());
        delete.setup(uris, acc.toUri(), false);
        delete.runTask();
        assertNull(delete.error);
        // The folder goes together with up.txt and Old inside it, while the files in the root
        // stay.
        assertFalse(new File(root, "Docs").exists());
        assertTrue(new File(root, "a.txt").exists());
    }
}
