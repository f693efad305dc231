package app.dialogs.prompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.entry.SmbServerListEntry;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.samba.SmbServerFragment;

import e.k.p0.p3.smb.SmbNetworkLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.accounts.files.FileEntry;
import app.backup.FileBrowserActivity;

/** Network-share login: a LAN server that needs a password asks for it, and the share opens with the entered user and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    @Test
    public void serverWithPasswordOpensWithTheEnteredCredentials() throws Exception {
        FileBrowserActivity host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup().get();
        ShadowLooper.idleMainLooper();
        host.openUri(FileEntry.smbUri, null, null);
        ShadowLooper.idleMainLooper();
        SmbServerFragment servers = (SmbServerFragment) host.getCurrentFragment();
        SmbNetworkLoader.registerServer((SmbNetworkLoader) servers.getDirLoader(), "127.0.0.1", true);
        for (int i = 0; i < 200 && (servers.lastResult == null || servers.lastResult.allEntries == null
                || servers.lastResult.allEntries.isEmpty()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        SmbServerListEntry entry = (SmbServerListEntry) servers.lastResult.allEntries.get(0);

        assertTrue(servers.onEntryClick(entry, servers.getView()));
        ShadowLooper.idleMainLooper();
        LoginDialog login = (LoginDialog) ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        ((EditText) login.findViewById(R.id.username)).setText("ann");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Fragment shown = host.getCurrentFragment();
        assertTrue(String.valueOf(shown), shown != servers);
        Uri share = ((BasicDirFragment) shown).getUri();
        assertEquals("smb", share.getScheme());
        assertEquals("127.0.0.1", share.getHost());
        assertEquals("ann:secret", share.getUserInfo());
    }
}
