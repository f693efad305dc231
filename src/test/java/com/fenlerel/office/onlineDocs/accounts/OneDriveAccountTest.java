package com.fenlerel.office.onlineDocs.accounts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.office.AccountAuthActivity;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.filesList.AddAccountEntry;
import com.fenlerel.office.onlineDocs.AccountFilesFragment;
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
import app.backup.FileBrowserActivity;
import app.core2.BaseApplication;
import app.prinevan.FileHelpers;
import prefs.sync.PrefsUtil;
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
        new File(root, "Docs").mkdirs();
        for (String name : new String[]{"a.txt", "b.txt"})
            try (FileOutputStream out = new FileOutputStream(new File(root, name))) {
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        server.signIn("tok-ann", "Ann Lee");

        Application app = RuntimeEnvironment.getApplication();
        PrefsUtil.getPrefs("com.fenlerel.office.EULAconfirmed").edit()
                .putBoolean("I_agree", true).putBoolean("EulaShown", true).commit();
        FileHelpers.setChosenFreemium(true);
        FileBrowserActivity host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        host.openUri(FileEntry.remoteFilesUri, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        AccountFilesFragment f = (AccountFilesFragment) host.getCurrentFragment();
        String title = app.getString(R.string.onedrive_title);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 100 && !names.contains(title); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (f.dirLoader.lastResult != null)
                names = StorageTestSupport.names(f.dirLoader.lastResult, f.adapter.entries, new ArrayList<>());
            Thread.sleep(50);
        }
        f.openEntryDefault((AddAccountEntry) f.adapter.entries.get(names.indexOf(title)));
        Intent signIn = shadowOf(BaseApplication.get()).getNextStartedActivity();
        assertEquals(AccountAuthActivity.class.getName(), signIn.getComponent().getClassName());
        AccountAuthActivity screen = Robolectric.buildActivity(AccountAuthActivity.class, signIn).setup().get();

        Uri uri = Uri.parse("account://skydrive/Ann%20Lee");
        for (int i = 0; i < 250 && !AccountMethods.get().accountExist(uri); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(AccountMethods.get().accountExist(uri));
        assertTrue(screen.isFinishing());
        OneDriveAccount acc = (OneDriveAccount) AccountMethods.get().findAccount(uri);

        names.clear();
        for (FileEntry e : acc.listFolder(acc.toUri(), false))
            names.add(e.getName());
        assertEquals(List.of("a.txt", "b.txt", "Docs"), names); // three items over two pages

        FileEntry docs = acc.listFolder(acc.toUri(), false)[2];
        byte[] data = "uploaded to OneDrive".getBytes(StandardCharsets.UTF_8);
        FileEntry up = acc.uploadStream(docs.getUri(), "up.txt", new ByteArrayInputStream(data), "text/plain", data.length);
        assertArrayEquals(data, Files.readAllBytes(new File(root, "Docs/up.txt").toPath()));
        try (InputStream in = acc.getEntry(up.getUri()).openContent()) {
            assertArrayEquals(data, in.readAllBytes());
        }
    }
}
