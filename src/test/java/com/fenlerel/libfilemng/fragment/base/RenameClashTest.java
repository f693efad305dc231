/*
 * Builds a folder holding a.txt and b.txt, opens it, and starts Rename on a.txt from the selection
 * bar. The test finds the name dialog among the listing's child fragments and types b.txt into it.
 * Without pressing any button, it then checks that OK is disabled, that the error reads "file
 * already exists", and that a.txt is untouched.
 */
package com.fenlerel.libfilemng.fragment.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.dialog.NameDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Rename from a folder listing warns at once when the new name is another file's of the folder. */
@RunWith(RobolectricTestRunner.class)
public class RenameClashTest {
    @Test
    public void theNameOfAnotherFileIsRefusedInTheDialog() throws Exception {
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        File dir = StorageTestSupport.freshFile("rename-");
        assertTrue(dir.mkdirs());
        for (String n : new String[]{"a.txt", "b.txt"})
            assertTrue(new File(dir, n).createNewFile());
        DirFragment f = (DirFragment) StorageTestSupport.openInLauncher(dir);
        EntryMenuTest.tapInSelectionBar(f, R.id.rename, "a.txt");
        NameDialogFragment d = null;
        // When several fragments match, the last one wins. If none matches, d stays null and the
        // next line throws.
        for (Fragment c : f.getChildFragmentManager().getFragments())
            if (c instanceof NameDialogFragment) d = (NameDialogFragment) c;
        d.nameField.setText("b.txt");
        // Runs the main-looper work that typing the name queued before the button state is read.
        ShadowLooper.idleMainLooper();

        assertFalse(d.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertEquals(f.getString(R.string.file_already_exists), String.valueOf(d.errorMessage));
        // a.txt still existing shows the clash renamed nothing.
        assertTrue(new File(dir, "a.txt").exists());
    }
}
