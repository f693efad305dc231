package app.vault.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import app.privovia.PrivoViaTestSupport;

/** Files added to the vault through its + (a class of its own: the vault's onboarding is shown once a process). */
@RunWith(RobolectricTestRunner.class)
public class VaultAddFilesTest {
    /** The vault's + then "select files": a file long-pressed in the chooser goes into the vault by "Move to vault". */
    @Test
    public void aFileChosenThroughPlusIsMovedIntoTheVault() throws Exception {
        PrivoViaServiceImpl tasks = PrivoViaTestSupport.bindTaskService();
        StorageTestSupport.mountPrimaryVolume();
        File dir = StorageTestSupport.freshFile("pick-");
        assertTrue(dir.mkdirs());
        File plan = new File(dir, "plan.txt");
        Files.write(plan.toPath(), "step one".getBytes(StandardCharsets.UTF_8));
        NorveTroBrowserWithDrawer home = VaultResetTest.createVault();

        home.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button).performClick();
        home.findViewById(R.id.vault_fab_pick_files).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the menu closes, then its item runs
        DirectoryChooserFragment chooser = null;
        for (Fragment f : home.getCurrentFragment().getChildFragmentManager().getFragments())
            if (f instanceof DirectoryChooserFragment)
                chooser = (DirectoryChooserFragment) f;
        final DirectoryChooserFragment pick = chooser;
        Supplier<Fragment> shown = () -> pick.currentFragment;
        FileListTapTest.tap(shown, "Internal storage");
        FileListTapTest.tap(shown, dir.getName());
        assertFalse(pick.confirmView.isEnabled()); // nothing chosen yet
        assertTrue(FileListTapTest.row(shown, "plan.txt").itemView.performLongClick());
        assertTrue("one file chosen", pick.confirmView.isEnabled());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fc_vault_move_to_vault), pick.confirmView.getText().toString());
        pick.confirmView.performClick();

        for (int i = 0; i < 300 && plan.exists(); i++)
            PrivoViaTestSupport.runStartedTasks(tasks);
        assertFalse(plan.exists());
        assertNotNull("the vault lists plan.txt", FileListTapTest.row(home::getCurrentFragment, "plan.txt"));
    }
}
