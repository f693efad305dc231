package com.fenlerel.libfilemng.fragment.samba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeSet;

import app.backup.FileBrowserActivity;
import app.main.filemng.fragment.ftp.FtpFileOutTest;
import app.navdrawer.NavDrawerHostTest;
import app.privovia.PrivoViaTestSupport;
import app.ribbon.viewoptions.LoadResult;

/**
 * Browse an SMB share: a guest share of a Samba server on loopback (Debian's smbd, speaking the SMB1
 * dialect that jcifs 1.3 uses) opens in the share screen, which lists its folder and file; the file opens and is copied out;
 * Paste and New file write into it.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbShareBrowseTest {
    private Process smbd;
    private File base;
    private int port;

    @Before
    public void startSamba() throws Exception {
        base = Files.createTempDirectory("smbd").toFile();
        File share = new File(base, "share");
        assertTrue(new File(share, "Sub").mkdirs());
        Files.write(new File(share, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(share, "Sub/in.txt").toPath(), "inside".getBytes(StandardCharsets.UTF_8));
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        StringBuilder conf = new StringBuilder("[global]\n")
                .append("smb ports = ").append(port).append("\ninterfaces = lo\nbind interfaces only = yes\n")
                .append("server min protocol = NT1\nntlm auth = yes\nmap to guest = Bad User\nguest account = root\n")
                .append("disable netbios = yes\nload printers = no\nprinting = bsd\nprintcap name = /dev/null\n");
        for (String d : new String[]{"lock directory", "state directory", "cache directory", "pid directory", "private dir"}) {
            File dir = new File(base, d.replace(' ', '-'));
            assertTrue(dir.mkdirs());
            conf.append(d).append(" = ").append(dir).append('\n');
        }
        conf.append("log file = ").append(new File(base, "log")).append("\n[share]\npath = ").append(share)
                .append("\nguest ok = yes\nread only = no\n");
        File smbConf = new File(base, "smb.conf");
        Files.write(smbConf.toPath(), conf.toString().getBytes(StandardCharsets.UTF_8));
        // in a session of its own (setsid), since smbd signals its whole process group when it stops
        smbd = new ProcessBuilder("setsid", "/usr/sbin/smbd", "-F", "--no-process-group", "-s", smbConf.getPath())
                .redirectErrorStream(true).redirectOutput(new File(base, "out")).start();
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("smbd did not start: " + new String(Files.readAllBytes(new File(base, "out").toPath())));
    }

    @After
    public void stopSamba() throws Exception {
        if (smbd != null) {
            smbd.destroy();
            smbd.waitFor(10, java.util.concurrent.TimeUnit.SECONDS);
        }
        org.apache.commons.io.FileUtils.deleteQuietly(base);
    }

    @Test
    public void guestShareIsListed() throws Throwable {
        FileBrowserActivity host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup().get();
        ShadowLooper.idleMainLooper();
        host.openUri(Uri.parse("smb://127.0.0.1:" + port + "/share/"), null, null);
        ShadowLooper.idleMainLooper();
        Fragment shown = host.getCurrentFragment();
        assertTrue(String.valueOf(shown), shown instanceof SmbDirFragment);

        LoadResult r = ((SmbDirFragment) shown).createLoader().loadInBackground();
        assertEquals("[Sub, a.txt]", StorageTestSupport.names(r, r.allEntries, new TreeSet<>()).toString());
    }

    /** A stream uploaded into a folder that the share lacks fails to its caller instead of passing for done. */
    @Test
    public void aFailedUploadStreamIsThrown() {
        assertThrows(java.io.IOException.class, () -> e.k.p0.p3.smb.SmbFacade.INST.uploadStream(
                "smb://127.0.0.1:" + port + "/share/NoSuch/c.txt", new java.io.ByteArrayInputStream(new byte[]{1})));
    }

    /** The share as the user opens it: the drawer's Local network, Add server in its toolbar (the server's address, guest), the saved server, its share. */
    private DirFragment openShare(NorveTroBrowserWithDrawer a) throws Exception {
        java.security.Security.removeProvider(org.bouncycastle.jce.provider.BouncyCastleProvider.PROVIDER_NAME);
        java.security.Security.insertProviderAt(new org.bouncycastle.jce.provider.BouncyCastleProvider(), 1);
        NavDrawerHostTest.tap(a, app.accounts.files.FileEntry.smbUri);
        ToolbarMenuTest.tap((DirFragment) a.getCurrentFragment(), R.id.menu_lan_add);
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.host)).setText("127.0.0.1:" + port);
        ((EditText) add.findViewById(R.id.showas)).setText("smbd " + port);
        if (!((CheckBox) add.findViewById(R.id.isGuest)).isChecked())
            add.findViewById(R.id.isGuest).performClick();
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        FileListTapTest.tap(a, "smbd " + port);
        FileListTapTest.tap(a, "share");
        return ToolbarMenuTest.listed(a);
    }

    /** The share opened in the launcher: its file tapped is read through the VIEW intent's uri; copied by the selection bar, it is pasted into Internal storage. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aShareFileIsOpenedAndCopiedOut() throws Throwable {
        NorveTroBrowserWithDrawer a = NavDrawerHostTest.launch();
        openShare(a);
        assertEquals("hello", FtpFileOutTest.tapAndRead(a, "a.txt"));
        File copy = FtpFileOutTest.copyIntoInternalStorage(a, "a.txt", 5);
        assertEquals("hello", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }

    /** The share's folder copied by the selection bar is pasted into Internal storage with its file. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aShareFolderIsCopiedOutWithItsFile() throws Throwable {
        NorveTroBrowserWithDrawer a = NavDrawerHostTest.launch();
        openShare(a);
        File copy = FtpFileOutTest.copyIntoInternalStorage(a, "Sub/in.txt", 6);
        assertEquals("inside", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }

    /** A file copied in Internal storage pasted into the share, and New file there: both land in the share's folder. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void pasteAndNewFileLandInTheShare() throws Throwable {
        PrivoViaServiceImpl tasks = PrivoViaTestSupport.bindTaskService();
        FileBrowserActivity host = ToolbarMenuTest.copyInInternalStorage("b.txt");
        DirFragment share = openShare((NorveTroBrowserWithDrawer) host);
        File pasted = new File(base, "share/b.txt"), made = new File(base, "share/new.txt");
        ToolbarMenuTest.paste(share, tasks, () -> pasted.length() == 5);
        assertEquals("hello", new String(Files.readAllBytes(pasted.toPath()), StandardCharsets.UTF_8));

        ToolbarMenuTest.typeName(share, R.id.menu_create_new_file, "new.txt").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ToolbarMenuTest.until(made::exists);
        assertTrue("new.txt is not in the share", made.isFile());
        assertEquals(0, made.length());
        assertNotNull("new.txt is not listed", FileListTapTest.row(host, "new.txt"));
    }
}
