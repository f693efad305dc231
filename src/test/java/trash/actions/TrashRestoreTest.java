/*
 * Puts a file in the trash, deletes the original, and opens the trash screen in a
 * FileBrowserActivity. It selects the single listed entry and calls restoreSelected twice. Under
 * FreeLicenseRule's free licence the file must stay gone; after grantYearlyPremium it must
 * reappear at its old path. The idle helper drives the main looper between steps, since the
 * listing and the restore are waited for by polling.
 */
package trash.actions;

import static org.junit.Assert.*;

import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.trash.TrashFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;

import app.accounts.files.FileEntry;
import app.backup.FileBrowserActivity;
import app.billing.purchase.FreeLicenseRule;
import e.k.p0.trash.TrashManager;

/** Recycle bin restore: refused to a free user (the upsell opens instead), done for a premium one. */
@RunWith(RobolectricTestRunner.class)
public class TrashRestoreTest {
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    /**
     * Each round runs the tasks queued on the main looper, then sleeps 10 ms of real time so
     * background threads can post results. For example, idle(20) gives at least 200 ms.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void restoreNeedsPremiumAndPutsTheFileBack() throws Exception {
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        File file = new File(Environment.getExternalStorageDirectory(), "report-" + System.nanoTime() + ".txt");
        try (FileOutputStream os = new FileOutputStream(file)) { os.write("some text".getBytes()); }
        // As the delete task does: the file goes to the trash, then what is left of it is deleted.
        assertTrue(new TrashManager().moveToTrash(new FileListEntry(file)));
        file.delete();
        assertFalse(file.exists());

        // A fresh empty folder serves as the launch folder for openInLauncher; the browser then
        // switches to the trash URI.
        File dir = StorageTestSupport.freshFile("bin-");
        assertTrue(dir.mkdirs());
        FileBrowserActivity browser = (FileBrowserActivity) StorageTestSupport.openInLauncher(dir).getActivity();
        browser.openUri(FileEntry.trashUri, null, null);
        idle(1);
        Fragment shown = browser.getCurrentFragment();
        assertTrue(String.valueOf(shown), shown instanceof TrashFragment);
        TrashFragment bin = (TrashFragment) shown;
        // The screen's own listing, then one selected entry.
        for (int i = 0; i < 300 && bin.selection.allEntries.size() != 1; i++)
            idle(1);
        assertEquals(1, bin.selection.allEntries.size());
        bin.selection.toggle(bin.selection.allEntries.values().iterator().next());

        bin.restoreSelected();
        idle(20);
        // The refused restore must leave the original path empty.
        assertFalse("a free user's restore must not run", file.exists());

        FreeLicenseRule.grantYearlyPremium();
        bin.restoreSelected();
        // Polls up to 100 times five rounds for the restore to recreate the file where it was
        // deleted.
        for (int i = 0; i < 100 && !file.exists(); i++)
            idle(5);
        assertTrue("restored to where it was", file.exists());
    }
}
