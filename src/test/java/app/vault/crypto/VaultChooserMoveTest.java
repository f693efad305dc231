package app.vault.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.EntryMenuTest;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;
import com.fenlerel.registration2.types.PremiumFeatures;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

import app.billing.purchase.FreeLicenseRule;
import app.privovia.PrivoViaTestSupport;

/**
 * A file row's Move to, its chooser's roots, the Secure vault row: into the open vault; refused past a free
 * user's limit; a locked vault closes the chooser. A class of its own: a process keeps the first vault it makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VaultChooserMoveTest {
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    /** The row's ⋮ › Move to, the chooser's first crumb (its roots), the Secure vault row tapped: the chooser. */
    private static DirectoryChooserFragment vaultRow(DirFragment local, String name) throws Exception {
        EntryMenuTest.tap(EntryMenuTest.openEntryMenu(local, name), R.string.dir_menu_move_to);
        for (int i = 0; i < 100 && local.getChildFragmentManager().getFragments().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        DirectoryChooserFragment chooser = (DirectoryChooserFragment) local.getChildFragmentManager().getFragments().get(0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(chooser.breadCrumbs.crumbsContainer.getChildAt(0).performClick());
        FileListTapTest.tap(() -> chooser.currentFragment, local.getString(R.string.fc_vault_title));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return chooser;
    }

    @Test
    public void moveToTheVaultRowMovesIntoTheOpenVaultNotPastTheFreeLimitAndClosesOnALockedOne() throws Exception {
        NorveTroBrowserWithDrawer home = VaultResetTest.createVault(); // premium, PIN 1234, open
        license.before(); // a free user from here on
        PrivoViaServiceImpl tasks = VaultMoveTest.storageAndTasks();
        File dir = StorageTestSupport.freshFile("chooser-vault-"), a = new File(dir, "a.txt"), b = new File(dir, "b.txt");
        assertTrue(dir.mkdirs() && a.createNewFile() && b.createNewFile());
        DirFragment local = (DirFragment) StorageTestSupport.openInLauncher(dir);

        // the open vault: the chooser shows its folder, Move here moves a.txt into it
        DirectoryChooserFragment chooser = vaultRow(local, "a.txt");
        assertEquals(VaultUtils.getVaultUri(), chooser.currentFragment.getUri2());
        DirectoryChooserFragmentTest.onScreen(chooser.breadCrumbs, ((DirFragment) chooser.currentFragment).recyclerView, chooser.confirmView);
        assertTrue(chooser.confirmView.isEnabled());
        assertTrue(chooser.confirmView.performClick());
        for (int i = 0; i < 1500 && a.exists(); i++)
            PrivoViaTestSupport.runStartedTasks(tasks);
        assertFalse(a.exists());
        assertEquals(1, VaultMoveTest.inVault());

        // a free user's vault full (5 files): Move here opens the premium screen, b.txt stays
        for (int i = 0; i < 4; i++)
            VaultUtils.importFile(VaultUtils.getVaultUri(), i + ".txt", new ByteArrayInputStream("x".getBytes()));
        while (shadowOf(local.requireActivity()).getNextStartedActivity() != null) {
        }
        assertTrue(vaultRow(local, "b.txt").confirmView.performClick());
        Intent premium = null;
        for (int i = 0; i < 500 && premium == null; i++) {
            PrivoViaTestSupport.runStartedTasks(tasks);
            premium = shadowOf(local.requireActivity()).getNextStartedActivity();
        }
        assertNotNull("no premium screen", premium);
        assertTrue(String.valueOf(premium), premium.getComponent().getClassName().startsWith("com.fenlerel.files.GoPremium."));
        assertEquals(PremiumFeatures.VAULT_MOVE_FILES.getPurchaseSource(), premium.getStringExtra("PurchasedFrom"));
        assertTrue(b.exists());
        assertEquals(5, VaultMoveTest.inVault());

        // the vault locked (a new start): its row closes the chooser
        VaultState.activeSession = null;
        vaultRow(local, "b.txt");
        assertTrue(local.getChildFragmentManager().getFragments().isEmpty());
        assertTrue(b.exists());
    }
}
