/*
 * Each test gets a fresh folder on a mounted primary volume with storage granted, writes a zip
 * into it, opens the folder in the launcher and taps the zip. shown polls the main looper for the
 * newest showing dialog that holds a given view, because other dialogs may appear as well. The
 * password test taps an encrypted entry, gives a wrong password and expects an error and no opened
 * activity, then gives the right one and reads the opened text. The encoding test writes a name in
 * IBM437 with no Unicode markers, picks IBM437 in the encoding dialog and expects the name listed
 * correctly.
 */
package com.fenlerel.libfilemng.fragment.archive.zip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;
import com.fenlerel.office.ui.textenc.TextEncodingPreview;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.backup.ArchivePasswordPromptTest;
import app.backup.FileBrowserActivity;
import app.main.filemng.fragment.ftp.FtpFileOutTest;

/**
 * In Internal storage, a tapped file of a password ZIP asks for the password (a wrong one is refused) and opens
 * with the right one; a ZIP whose names are in another encoding asks for the encoding and lists them in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ZipDirFragmentTest {
    /**
     * folder() sets a fresh folder before each test, so the zips of different tests never share a
     * folder.
     */
    private File dir;

    @Before
    public void folder() {
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        dir = StorageTestSupport.freshFile("zips-");
        assertTrue(dir.mkdirs());
    }

    /** The latest dialog shown that holds the named view, laid out on the screen (another may show, the terms' update). */
    private static Dialog shown(int id) throws InterruptedException {
        // Up to 100 rounds of idling plus a 20 ms sleep, about 2 seconds in all, before giving up;
        // the sleep gives background work time to post its results.
        for (int n = 0; n < 100; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Dialog> all = ShadowDialog.getShownDialogs();
            // Scanning from the end picks the most recently shown dialog that holds the view.
            for (int i = all.size() - 1; i >= 0; i--)
                if (all.get(i).isShowing() && all.get(i).findViewById(id) != null) {
                    DirectoryChooserFragmentTest.onScreen(all.get(i).findViewById(id));
                    return all.get(i);
                }
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog shows " + id);
    }

    private static void typePassword(FileBrowserActivity host, String password) throws Exception {
        FileListTapTest.tap(host, "secret.txt");
        Dialog d = shown(R.id.password);
        ((EditText) d.findViewById(R.id.password)).setText(password);
        // performClick returns true only when a click listener ran, so the assert also proves the
        // button is wired.
        assertTrue(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFileInAPasswordZipOpensWithTheRightPassword() throws Exception {
        ArchivePasswordPromptTest.writeEncryptedZip(new File(dir, "locked.zip"), "secret.txt",
                "the secret text".getBytes(StandardCharsets.UTF_8), "right");
        FileBrowserActivity host = (FileBrowserActivity) StorageTestSupport.openInLauncher(dir).getActivity();
        FileListTapTest.tap(host, "locked.zip");
        // Draining the started-activity queue means the later null check sees only what the
        // password attempts started.
        while (shadowOf(host).getNextStartedActivity() != null) {
        }

        typePassword(host, "wrong");
        Dialog error = shown(R.id.text);
        assertEquals("Invalid password", ((TextView) error.findViewById(R.id.text)).getText().toString());
        assertTrue(((AlertDialog) error).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        // A null here means the wrong password opened nothing.
        assertNull("opened with a wrong password", shadowOf(host).getNextStartedActivity());

        typePassword(host, "right");
        // With the right password the entry must open, and its content must match the text that
        // was written.
        assertEquals("the secret text", FtpFileOutTest.readOpened(host));
    }

    @Test
    public void aZipWithNamesInAnotherEncodingAsksForIt() throws Exception {
        try (ZipArchiveOutputStream out = new ZipArchiveOutputStream(new File(dir, "old.zip"))) {
            // IBM437 names, with no language encoding flag and no Unicode extra fields, leave
            // nothing in the archive that tells a reader the names' encoding, which is the case
            // the prompt is expected for.
            out.setEncoding("IBM437");
            out.setUseLanguageEncodingFlag(false);
            out.setCreateUnicodeExtraFields(ZipArchiveOutputStream.UnicodeExtraFieldPolicy.NEVER);
            // Ä exists in IBM437, so it is stored as a single non-ASCII byte that a UTF-8 reading
            // would not give back as Ä.
            out.putArchiveEntry(new ZipArchiveEntry("\u00c4rger.txt"));
            out.closeArchiveEntry();
        }
        FileBrowserActivity host = (FileBrowserActivity) StorageTestSupport.openInLauncher(dir).getActivity();
        FileListTapTest.tap(host, "old.zip");
        Dialog d = shown(R.id.tep);
        assertEquals("File name encoding", ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The spinner is the TextEncodingPreview's first child, and it is laid out on the screen
        // before its selection changes.
        Spinner spinner = (Spinner) ((TextEncodingPreview) d.findViewById(R.id.tep)).getChildAt(0);
        DirectoryChooserFragmentTest.onScreen(spinner);
        // Every item is checked and the one equal to "IBM437" is selected; if none matches, the
        // selection stays as it was and the final check fails.
        for (int i = 0; i < spinner.getCount(); i++)
            if ("IBM437".equals(spinner.getItemAtPosition(i)))
                spinner.setSelection(i);
        assertTrue(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the names in the chosen encoding", DirectoryChooserFragmentTest.compactRow(
                DirectoryChooserFragmentTest.shownRows(host::getCurrentFragment, "\u00c4rger.txt"), "\u00c4rger.txt"));
    }
}
