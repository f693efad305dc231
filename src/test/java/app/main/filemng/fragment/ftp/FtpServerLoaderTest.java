/*
 * Checks that an FTP server entered in the add-server dialog, opened over the folder chooser's FTP
 * screen, lands in FtpServerLoader's saved list. The test puts Bouncy Castle first among the
 * security providers, opens the chooser on the FTP root in a Robolectric host activity, fills the
 * dialog's fields, clicks OK, then reads the list. Each main-looper idle lets the queued fragment
 * and dialog work finish before the next step looks at its result, and the provider must be in
 * place before the password is saved.
 */
package app.main.filemng.fragment.ftp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.accounts.files.FileEntry;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;
import com.fenlerel.libfilemng.fragment.dialog.FtpServerDialog;
import com.fenlerel.libfilemng.fragment.ftp.FtpServerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.Security;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** FTP servers: on the ftp:// screen (here in the folder chooser), a server added in the add-server dialog is saved and listed. */
@RunWith(RobolectricTestRunner.class)
public class FtpServerLoaderTest {
    @Test
    public void serverAddedInTheDialogIsListed() {
        // Android's crypto has Bouncy Castle, which takes the saved password's salt; the JDK's SunJCE refuses it
        Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
        // insertProviderAt does nothing if a provider of that name is already installed, so the
        // earlier removal is what lets position 1 (the first provider consulted) take effect on
        // every run.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        // The folder chooser (e.g. "copy to") opened on ftp:// shows the FTP servers screen
        DirectoryChooserFragmentTest.Host host = Robolectric.buildActivity(DirectoryChooserFragmentTest.Host.class).setup().get();
        DirectoryChooserFragment chooser = DirectoryChooserFragment.newPickerFragment(ChooserMode.PickFolder, FileEntry.ftpUri);
        chooser.show(host.getSupportFragmentManager(), null);
        // Idling commits the chooser's show transaction so that currentFragment is set when it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = chooser.currentFragment;
        // The failure message prints the fragment actually shown.
        assertTrue(String.valueOf(shown), shown instanceof FtpServerFragment);

        FtpServerDialog dlg = FtpServerDialog.newInstance(null);
        dlg.showFromFragment(shown);
        shadowOf(Looper.getMainLooper()).idle();
        // getDialog is read only after the idle, once the dialog fragment has created its dialog.
        AlertDialog d = (AlertDialog) dlg.getDialog();
        ((EditText) d.findViewById(R.id.host)).setText("127.0.0.1");
        ((EditText) d.findViewById(R.id.serverPort)).setText("2121");
        ((EditText) d.findViewById(R.id.user)).setText("user");
        ((EditText) d.findViewById(R.id.pass)).setText("pw");
        ((EditText) d.findViewById(R.id.showas)).setText("Office NAS");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle runs the save that the click queued; without it the list below could still be
        // empty.
        shadowOf(Looper.getMainLooper()).idle();

        List<FileEntry> servers = FtpServerLoader.listServers();
        // A count of 1 holds only if the list starts empty, so this checks that exactly one server
        // was added.
        assertEquals(1, servers.size());
        // The saved entry's name is the "show as" text, not the host address.
        assertEquals("Office NAS", servers.get(0).getName());
    }
}
