package e.k.navigation.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.files.home.MelveTorFragment;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import app.billing.purchase.FreeLicenseRule;
import app.connect.api.ConnectServerRule;
import app.melvetor.home.DriveTileTest;
import app.vault.crypto.VaultUtils;

/**
 * The vault PIN screen as the home screen's Vault tile opens it (no vault yet): its keypad, hint and Continue are
 * shown; backspace deletes a digit; a new PIN must be typed twice alike and the labelled check box ticked, then the
 * new vault opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VaultPinTest {
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    private static void type(VaultLoginFullScreenDialog d, int... keys) {
        for (int k : keys)
            assertTrue(d.rootView.findViewById(k).performClick());
    }

    @Test
    public void aPinTypedTwiceOnTheKeypadOpensANewVault() throws Exception {
        FreeLicenseRule.grantYearlyPremium(); // the tile is the premium vault's
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        NorveTroBrowserWithDrawer home = ConnectServerRule.launch();
        MelveTorFragment homeScreen = (MelveTorFragment) home.getCurrentFragment();
        String vault = home.getString(R.string.fc_vault_title);
        RecyclerView tiles = homeScreen.recyclerView;
        ConnectServerRule.await(() -> DriveTileTest.shows(tiles, vault));
        for (int i = 0; i < tiles.getChildCount(); i++)
            if (DriveTileTest.shows(tiles.getChildAt(i), vault))
                assertTrue(tiles.getChildAt(i).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the tiles take a tap after 300 ms
        ShadowDialog.getLatestDialog().findViewById(R.id.vault_onboarding_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        VaultLoginFullScreenDialog d = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof VaultLoginFullScreenDialog)
                d = (VaultLoginFullScreenDialog) f;
        assertNotNull("no PIN screen", d);
        View root = d.rootView;
        DirectoryChooserFragmentTest.onScreen(d.hintView, d.passwordField, root.findViewById(R.id.vault_key1),
                root.findViewById(R.id.vault_key0), d.continueButton);

        type(d, R.id.vault_key1, R.id.vault_key2, R.id.vault_key3, R.id.vault_key4, R.id.vault_key9);
        d.backspaceButton.performClick();
        assertEquals("1234", d.passwordField.getText().toString());
        d.continueButton.performClick();
        type(d, R.id.vault_key5, R.id.vault_key6, R.id.vault_key7, R.id.vault_key8);
        d.continueButton.performClick(); // not the same PIN
        assertEquals(home.getString(R.string.fc_vault_wrong_pin_confirm_hint), d.wrongPasswordHint.getText().toString());
        type(d, R.id.vault_key1, R.id.vault_key2, R.id.vault_key3, R.id.vault_key4);
        d.continueButton.performClick(); // the box is not ticked yet
        assertFalse(d.continueButton.isEnabled());
        DirectoryChooserFragmentTest.onScreen(root.findViewById(R.id.fc_vault_checkbox_layout));
        root.findViewById(R.id.fc_vault_checkbox_layout).performClick();
        d.continueButton.performClick();
        ConnectServerRule.await(() -> home.getCurrentFragment() instanceof BasicDirFragment
                && VaultUtils.getVaultUri() != null && VaultUtils.getVaultUri().equals(((BasicDirFragment) home.getCurrentFragment()).getUri2()));
    }
}
