package app.vault.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.files.home.MelveTorFragment;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.EntryMenuTest;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.registration2.types.PremiumFeatures;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.accounts.files.FileEntry;
import app.billing.purchase.FreeLicenseRule;
import app.convert.job.ConverterActivityTest;
import app.navdrawer.NavDrawerHostTest;
import app.privovia.PrivoViaTestSupport;

/**
 * Move to vault in Internal storage's selection bar ⋮, by a free user, who opens the vault again
 * from the drawer and Home. One test in a class of its own:
 * a process keeps the first vault it makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VaultMoveTest {
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    /** Runs the move's tasks until the files have left the folder (two minutes at most); gives the vault's file count then. */
    private static int moved(PrivoViaServiceImpl tasks, File... files) throws Exception {
        for (int i = 0; i < 6000 && (files[0].exists() || files[1].exists()); i++)
            PrivoViaTestSupport.runStartedTasks(tasks);
        assertFalse(files[0].exists() || files[1].exists());
        return inVault();
    }

    static int inVault() {
        return new File(VaultUtils.getVaultUri().getPath()).list().length;
    }

    /** Internal storage mounted and allowed, the task service bound: what a move into the vault runs on. */
    public static PrivoViaServiceImpl storageAndTasks() {
        PrivoViaServiceImpl tasks = PrivoViaTestSupport.bindTaskService();
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        return tasks;
    }

    @Test
    public void twoFilesGoIntoANewVaultThenALockedOneThenPastTheLimitNotThenTheDrawerAndHomeOpenIt() throws Exception {
        PrivoViaServiceImpl tasks = storageAndTasks();
        File dir = StorageTestSupport.freshFile("tovault-");
        assertTrue(dir.mkdirs());
        File[] f = new File[6];
        for (int i = 0; i < 6; i++)
            assertTrue((f[i] = new File(dir, (char) ('a' + i) + ".txt")).createNewFile());
        DirFragment local = (DirFragment) StorageTestSupport.openInLauncher(dir);
        NorveTroBrowserWithDrawer home = (NorveTroBrowserWithDrawer) local.requireActivity();

        // no vault yet: the onboarding, a new PIN, then both files are in the vault
        EntryMenuTest.tapInSelectionBar(local, R.id.move_to_vault, "a.txt", "b.txt");
        ShadowDialog.getLatestDialog().findViewById(R.id.vault_onboarding_btn).performClick();
        ShadowLooper.idleMainLooper();
        VaultResetTest.newPin(VaultResetTest.login(home));
        assertEquals(2, moved(tasks, f[0], f[1]));

        // a new start (the key forgotten): the PIN screen asks, then the files move
        VaultState.activeSession = null;
        EntryMenuTest.tapInSelectionBar(local, R.id.move_to_vault, "c.txt", "d.txt");
        VaultReopenTest.pin(local.getChildFragmentManager().getFragments(),
                R.id.vault_key1, R.id.vault_key2, R.id.vault_key3, R.id.vault_key4).continueButton.performClick();
        assertEquals(4, moved(tasks, f[2], f[3]));

        // two more pass a free user's 5 files: they stay, the premium screen opens
        EntryMenuTest.tapInSelectionBar(local, R.id.move_to_vault, "e.txt", "f.txt");
        Intent premium = null;
        for (int i = 0; i < 3000 && premium == null; i++) { // up to a minute on a loaded machine
            PrivoViaTestSupport.runStartedTasks(tasks);
            premium = shadowOf(home).getNextStartedActivity();
            // a move that ran slowly has shown its progress screen first
            if (premium != null && premium.getComponent().getClassName().endsWith(".PrivoViaProgressActivity"))
                premium = null;
        }
        assertTrue(f[4].exists() && f[5].exists());
        assertEquals(4, inVault());
        assertNotNull("no premium screen, the dialog shown: " + ShadowDialog.getLatestDialog(), premium);
        assertTrue(String.valueOf(premium), premium.getComponent().getClassName().startsWith("com.fenlerel.files.GoPremium."));
        assertEquals(PremiumFeatures.VAULT_MOVE_FILES.getPurchaseSource(), premium.getStringExtra("PurchasedFrom"));

        // a new start: the drawer's Secure vault asks for the PIN, then lists the four files
        VaultState.activeSession = null;
        NavDrawerHostTest.tap(home, FileEntry.vaultUri);
        VaultReopenTest.pin(home.getSupportFragmentManager().getFragments(),
                R.id.vault_key1, R.id.vault_key2, R.id.vault_key3, R.id.vault_key4).continueButton.performClick();
        for (String name : new String[]{"a.txt", "b.txt", "c.txt", "d.txt"})
            assertNotNull(name + " is not listed in the vault", FileListTapTest.row(home, name));

        // the app started anew from the launcher: Home's Secure vault tile, the PIN screen, the vault's files
        NorveTroBrowserWithDrawer launcher = NavDrawerHostTest.launch();
        String vault = launcher.getString(R.string.fc_vault_title);
        for (int i = 0; i < 300 && ConverterActivityTest.tile((MelveTorFragment) launcher.getCurrentFragment(), vault) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ConverterActivityTest.tile((MelveTorFragment) launcher.getCurrentFragment(), vault).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the tiles take a tap after 300 ms
        VaultReopenTest.pin(launcher.getSupportFragmentManager().getFragments(),
                R.id.vault_key1, R.id.vault_key2, R.id.vault_key3, R.id.vault_key4).continueButton.performClick();
        assertNotNull("a.txt is not listed in the vault", FileListTapTest.row(launcher, "a.txt"));
    }
}
