/*
 * Runs a real paste through the browser activity and the task service. a.txt goes to the clipboard
 * with PrivoViaManager.saveClipboard and is pasted into a target folder that already holds a
 * different a.txt. The test polls the main looper until the paste callback reports a result, and
 * presses the negative button of the conflict dialog the first time it appears. The outcome is
 * then checked on disk: the old content stays, the target holds one file, and the source still
 * exists.
 */
package app.paste;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;

import org.junit.Test;

import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.backup.FileBrowserActivity;
import app.privovia.PrivoViaTestSupport;

/**
 * Paste conflict prompt: pasting a file over one of the same name asks the user (overwrite, duplicate or skip);
 * "skip" keeps the file that was there and the paste still finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class PasteConflictPromptTest {

    /**
     * Writes the string as UTF-8 and replaces any earlier content of the file.
     */
    private static void write(File f, String s) throws Exception {
        Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void skipInThePromptKeepsTheExistingFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the external storage path with Robolectric's environment shadow, so storage
        // lookups during the paste see it.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        File dir = new File(app.getFilesDir(), "conflict");
        File target = new File(dir, "target");
        // mkdirs creates both conflict and target, and returns false if target already exists.
        assertTrue(target.mkdirs());
        File a = new File(dir, "a.txt");
        write(a, "new");
        write(new File(target, "a.txt"), "old");

        // The service is bound before the activity starts, so the manager's bind reaches this
        // instance.
        PrivoViaServiceImpl service = PrivoViaTestSupport.bindTaskService();
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir));
        launch.setComponent(new ComponentName(app, NorveTroBrowserWithDrawer.class));
        // The intent opens the browser on dir, the folder that holds the source a.txt.
        ActivityController<NorveTroBrowserWithDrawer> browser = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, launch).setup();
        FileBrowserActivity host = browser.get();
        shadowOf(Looper.getMainLooper()).idle();

        List<PrivoViaManager.OpResult> results = new ArrayList<>();
        PrivoViaManager m = host.getTaskManager();
        // Puts a.txt on the clipboard with dir as its source folder.
        m.saveClipboard(false, R.plurals.number_copy_items, new Uri[]{Uri.fromFile(a)}, Uri.fromFile(dir), true, false);
        PasteArgs args = new PasteArgs();
        args.targetFolder.uri = Uri.fromFile(target);
        // The callback only records each result, so an empty list means the paste has not finished
        // yet.
        m.pasteFromClipboard(args, (opType, result, data, pasteArgs) -> results.add(result));
        shadowOf(Looper.getMainLooper()).idle();
        // Hands the paste to the service through the progress screen. The last argument is the
        // failure text used if the service never receives it.
        StorageTestSupport.openProgressScreen(browser, service, "the paste was not handed to the service");

        boolean asked = false;
        // Polls for at most 400 rounds of 25 ms, about 10 seconds. Each round idles the main
        // looper so that the worker's posts run and the dialog can show.
        for (int n = 0; n < 400 && results.isEmpty(); n++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            // The conflict dialog is recognised by its apply_for_all view. asked prevents a second
            // click on the same dialog.
            if (!asked && d instanceof AlertDialog && d.isShowing() && d.findViewById(R.id.apply_for_all) != null) {
                asked = true;
                assertTrue(d.findViewById(R.id.apply_for_all) instanceof CheckBox);
                ((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
        }
        // Without the prompt, the skip below could not have come from the user's answer.
        assertTrue("no overwrite prompt", asked);
        assertFalse("the paste never finished", results.isEmpty());
        // After the skip, target holds only the old a.txt: it was neither overwritten nor joined
        // by a numbered copy.
        assertEquals("old", new String(Files.readAllBytes(new File(target, "a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(1, target.list().length);
        // A copy leaves its source in place.
        assertTrue(a.exists());
    }
}
