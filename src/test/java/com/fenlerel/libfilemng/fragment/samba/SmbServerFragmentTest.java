package com.fenlerel.libfilemng.fragment.samba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.accounts.files.FileEntry;
import app.backup.FileBrowserActivity;
import app.files.misc.ServerDatabase;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.base.EntryMenuTest;
import com.fenlerel.libfilemng.entry.SmbServerListEntry;

import e.k.p0.p3.smb.SmbNetworkLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** LAN (SMB) servers: opening smb:// in the launcher shows the servers screen, which lists a server found on the network;
 * its menu's Add server saves it. */
@RunWith(RobolectricTestRunner.class)
public class SmbServerFragmentTest {
    @Test
    public void foundServerIsListed() throws Exception {
        FileBrowserActivity host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup().get();
        ShadowLooper.idleMainLooper();
        host.openUri(FileEntry.smbUri, null, null);   // as the root list's "Local network" entry does
        ShadowLooper.idleMainLooper();
        Fragment shown = host.getCurrentFragment();
        assertTrue(String.valueOf(shown), shown instanceof SmbServerFragment);
        SmbServerFragment servers = (SmbServerFragment) shown;

        // A scan probe that found a guest server on this address registers it (its NetBIOS name lookup stays on loopback)
        SmbNetworkLoader.registerServer((SmbNetworkLoader) servers.getDirLoader(), "127.0.0.1", false);
        for (int i = 0; i < 200 && (servers.lastResult == null || servers.lastResult.allEntries == null
                || servers.lastResult.allEntries.isEmpty()); i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertNotNull(servers.lastResult);
        assertEquals(1, servers.lastResult.allEntries.size());
        SmbServerListEntry entry = (SmbServerListEntry) servers.lastResult.allEntries.get(0);
        assertEquals("127.0.0.1", entry.getName());
        assertEquals("127.0.0.1", entry.getUri().getHost());
        assertTrue(entry.getServer().guest);

        // its menu's Add server opens it in the server dialog, and OK saves it (Android's crypto, Bouncy Castle, takes the
        // saved password's salt)
        java.security.Security.removeProvider(org.bouncycastle.jce.provider.BouncyCastleProvider.PROVIDER_NAME);
        java.security.Security.insertProviderAt(new org.bouncycastle.jce.provider.BouncyCastleProvider(), 1);
        EntryMenuTest.tap(EntryMenuTest.openEntryMenu(servers, "127.0.0.1"), R.string.dir_menu_add_server);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("127.0.0.1", ((EditText) dialog.findViewById(R.id.host)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ServerDatabase.instance.getAllServers().size());
        assertEquals("127.0.0.1", ServerDatabase.instance.getAllServers().get(0).host);
    }
}
