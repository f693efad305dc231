package com.fenlerel.libfilemng.fragment.dialog;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.backup.FileManagerUtils;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.FileListEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Name prompt: new folder and rename validation, with the dialogs made as the folder screens make them (FileManagerUtils.newTransactionDialog). */
@RunWith(RobolectricTestRunner.class)
public class NameDialogFragmentTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    public static class Host extends AppCompatActivity implements NameDialogFragment.NameDialogCallback {
        String entered = "-";
        NameDialogFragment.NameDlgType type;
        @Override protected void onCreate(Bundle b) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(b);
        }
        public void onNameEntered(Bundle args, NameDialogFragment.NameDlgType t, String name) { entered = name; type = t; }
        public boolean isNameAvailable(Uri parent, String name, boolean[] isDir) {
            if (name.equals("taken")) { if (isDir != null) isDir[0] = true; return false; }
            return true;
        }
    }

    private static NameDialogFragment show(Host host, NameDialogFragment d) {
        d.show(host.getSupportFragmentManager(), null);
        ShadowLooper.idleMainLooper();
        return d;
    }

    private static Button ok(NameDialogFragment d) {
        return d.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static void type(NameDialogFragment d, String s) {
        d.nameField.setText(s);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newFolderNameIsCheckedAndHandedOnTrimmed() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        NameDialogFragment d = show(host, (NameDialogFragment) FileManagerUtils.newTransactionDialog(R.id.menu_new_folder, null, null, null, null));
        assertEquals(host.getString(R.string.default_new_folder_name), d.nameField.getText().toString());
        assertTrue(ok(d).isEnabled());

        type(d, "a/b");
        assertFalse(ok(d).isEnabled());
        assertEquals(host.getString(R.string.invalid_folder_name), String.valueOf(d.errorMessage));

        type(d, "taken");
        assertFalse(ok(d).isEnabled());
        assertEquals(host.getString(R.string.folder_already_exists), String.valueOf(d.errorMessage));

        type(d, "  Photos  ");
        assertTrue(ok(d).isEnabled());
        assertNull(d.errorMessage);
        ok(d).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Photos", host.entered);
        assertEquals(NameDialogFragment.NameDlgType.NewFolder, host.type);
    }

    @Test
    public void renameNeedsAChangeAndAsksBeforeChangingTheExtension() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        File f = tmp.newFile("report.pdf");
        NameDialogFragment d = show(host, (NameDialogFragment) FileManagerUtils.newTransactionDialog(R.id.rename, new FileListEntry(f), null, null, null));
        assertEquals("report.pdf", d.nameField.getText().toString());
        assertFalse("unchanged name may be submitted", ok(d).isEnabled());

        type(d, "report.txt");
        assertTrue(ok(d).isEnabled());
        ok(d).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("renamed without asking about the extension", "-", host.entered);
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertNotSame(d.alertDialog, ask);
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("report.txt", host.entered);
        assertEquals(NameDialogFragment.NameDlgType.Rename, host.type);
    }
}
