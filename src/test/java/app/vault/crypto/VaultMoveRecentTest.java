package app.vault.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.EntryMenuTest;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.accounts.files.FileEntry;
import app.billing.purchase.FreeLicenseRule;
import app.privovia.PrivoViaTestSupport;
import app.recents.RecentFilesStore;

/** Move to vault in Recent files. A class of its own: a process keeps the first vault it makes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VaultMoveRecentTest {
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    /** A free user's recently opened file, its row's ⋮ in Recent files from the drawer, Move to vault, the onboarding and
     * a new PIN: the file leaves its folder for the vault, and the list. */
    @Test
    public void aRecentFileGoesIntoANewVault() throws Exception {
        PrivoViaServiceImpl tasks = VaultMoveTest.storageAndTasks();
        File dir = StorageTestSupport.freshFile("recent-vault-"), file = new File(dir, "plan.txt");
        assertTrue(dir.mkdirs() && file.createNewFile());
        RecentFilesStore.markRecentlyOpened(new FileListEntry(file));
        DirFragment recents = ToolbarMenuTest.fromDrawer(FileEntry.srfUri);
        NorveTroBrowserWithDrawer home = (NorveTroBrowserWithDrawer) recents.requireActivity();

        EntryMenuTest.tap(EntryMenuTest.openEntryMenu(recents, "plan.txt"), R.string.fc_vault_move_to_vault);
        ShadowDialog.getLatestDialog().findViewById(R.id.vault_onboarding_btn).performClick();
        ShadowLooper.idleMainLooper();
        VaultResetTest.newPin(VaultResetTest.login(home));
        for (int i = 0; i < 500 && file.exists(); i++)
            PrivoViaTestSupport.runStartedTasks(tasks);
        assertFalse(file.exists());
        assertEquals(1, VaultMoveTest.inVault());
        // the list is read again once the move has ended
        for (int i = 0; i < 100 && FileListTapTest.row(home, "plan.txt") != null; i++)
            PrivoViaTestSupport.runStartedTasks(tasks);
        assertNull("the moved file is still listed", FileListTapTest.row(home, "plan.txt"));
    }
}
