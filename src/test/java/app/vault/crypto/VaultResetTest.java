package app.vault.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.files.home.MelveTorFragment;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import account.settings.dialogs.SignInDialogsTest;
import app.accounts.files.FileEntry;
import app.actions.VaultEnableCallback;
import app.billing.purchase.FreeLicenseRule;
import app.convert.job.ConverterActivityTest;

/**
 * The reset and delete vault warnings (job 19): a vault made through the drawer's PIN screen is
 * wiped only after the warning's check box is ticked; "forgot PIN" puts the login back into its
 * first-use state, "delete vault" in the vault's menu leaves the vault for the storage root.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultResetTest {

    private static File vault() {
        return new File(VaultState.internalVaultDir, "0");
    }

    static VaultLoginFullScreenDialog login(NorveTroBrowserWithDrawer home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof VaultLoginFullScreenDialog)
                return (VaultLoginFullScreenDialog) f;
        return null;
    }

    private static Uri shown(NorveTroBrowserWithDrawer home) {
        Fragment f = home.getCurrentFragment();
        return f instanceof BasicDirFragment ? ((BasicDirFragment) f).getUri2() : null;
    }

    static void pin(VaultLoginFullScreenDialog d) {
        for (int k : new int[]{R.id.vault_key1, R.id.vault_key2, R.id.vault_key3, R.id.vault_key4})
            d.rootView.findViewById(k).performClick();
    }

    /** A premium user's home tile Secure vault, onboarding, a PIN typed twice with the screen's check box ticked: the vault opens. */
    static NorveTroBrowserWithDrawer createVault() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        FreeLicenseRule.grantYearlyPremium();
        NorveTroBrowserWithDrawer home = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup().visible().get();
        MelveTorFragment tiles = (MelveTorFragment) home.getCurrentFragment();
        String title = app.getString(R.string.fc_vault_title);
        for (int i = 0; i < 300 && ConverterActivityTest.tile(tiles, title) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ConverterActivityTest.tile(tiles, title).performClick();
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS); // the tiles take a tap after 300 ms
        ShadowDialog.getLatestDialog().findViewById(R.id.vault_onboarding_btn).performClick();
        ShadowLooper.idleMainLooper();
        createFrom(home, login(home));
        return home;
    }

    /** The new PIN typed twice, the screen's check box ticked, Continue. */
    static void newPin(VaultLoginFullScreenDialog d) {
        pin(d);
        d.continueButton.performClick();
        pin(d);
        d.rootView.findViewById(R.id.fc_vault_checkbox_layout).performClick(); // "the files can't be recovered" box
        d.continueButton.performClick();
    }

    private static void createFrom(NorveTroBrowserWithDrawer home, VaultLoginFullScreenDialog d) throws InterruptedException {
        newPin(d);
        for (int i = 0; i < 300 && (VaultUtils.getVaultUri() == null || !VaultUtils.getVaultUri().equals(shown(home))); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(new File(vault(), "data").isDirectory());
        assertEquals(VaultUtils.getVaultUri(), shown(home));
        assertNull(login(home));
    }

    /** The labels are on screen with a height and words. */
    private static void readable(View root, int... ids) {
        SignInDialogsTest.assertShown(root, ids);
        for (int id : ids)
            assertTrue(((TextView) root.findViewById(id)).getText().length() > 0);
    }

    /** The box's wrapped words are laid out whole: every line inside the text view, the view inside its row. */
    private static void whole(Dialog warning) {
        TextView t = warning.findViewById(R.id.fc_vault_alert_checkbox_text);
        View row = warning.findViewById(R.id.fc_vault_alert_checkbox_layout);
        assertTrue(t.getLineCount() > 1);
        assertTrue(t.getLayout().getHeight() <= t.getHeight() - t.getTotalPaddingTop() - t.getTotalPaddingBottom());
        assertTrue(t.getTop() >= row.getPaddingTop() && t.getBottom() <= row.getHeight() - row.getPaddingBottom());
    }

    private static void check(Dialog warning) {
        warning.findViewById(R.id.fc_vault_alert_checkbox_layout).performClick();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths: the box's words wrap as on a device
    public void resetAndDeleteWarnings() throws Exception {
        NorveTroBrowserWithDrawer home = createVault();
        Application app = RuntimeEnvironment.getApplication();

        // after a new start (the vault's key forgotten), at the storage root, the drawer's Vault asks for the PIN; forgot PIN: reset warning
        home.openUri(FileEntry.rootUri, null, null);
        ShadowLooper.idleMainLooper();
        VaultState.activeSession = null;
        VaultUnlocker.requestUnlock(home, new VaultEnableCallback(home));
        ShadowLooper.idleMainLooper();
        VaultLoginFullScreenDialog d = login(home);
        assertTrue(d.vaultExists);
        readable(d.rootView, R.id.vault_forgotten_password);
        d.forgotPasswordLink.performClick();
        ShadowLooper.idleMainLooper();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof VaultAlertDialog);
        readable(warning.getWindow().getDecorView(), R.id.vault_alert_title, R.id.vault_alert_msg, R.id.fc_vault_alert_checkbox_text);
        whole(warning);

        warning.findViewById(R.id.vault_dialog_continue).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(warning.isShowing());
        assertTrue(vault().exists());

        // with a fingerprint enrolled the system prompt must confirm first: nothing is reset yet
        check(warning);
        warning.findViewById(R.id.vault_dialog_continue).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));
        assertTrue(vault().exists());

        // the fingerprint confirms: the warning closes and the vault is reset
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        for (int i = 0; i < 50 && warning.isShowing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        assertFalse(warning.isShowing());
        assertFalse(vault().exists());
        assertNull(VaultState.getSession());
        assertFalse(d.vaultExists);
        assertEquals(View.GONE, d.forgotPasswordLink.getVisibility());
        assertEquals(app.getString(R.string.fc_vault_pin_hint_first_time), d.hintView.getText().toString());

        // a new vault from the same screen, then "delete vault" in its menu: delete warning
        createFrom(home, d);
        ToolbarMenuTest.tap((DirFragment) home.getCurrentFragment(), R.id.delete_vault);
        ShadowLooper.idleMainLooper();
        warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof VaultAlertDialog);
        assertEquals(app.getString(R.string.fc_vault_delete_dialog_title),
                ((TextView) warning.findViewById(R.id.vault_alert_title)).getText().toString());
        readable(warning.getWindow().getDecorView(), R.id.vault_alert_msg, R.id.fc_vault_alert_checkbox_text);
        whole(warning);

        warning.findViewById(R.id.vault_dialog_continue).performClick();
        assertTrue(vault().exists());

        check(warning);
        warning.findViewById(R.id.vault_dialog_continue).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(warning.isShowing());
        assertFalse(vault().exists());
        assertNull(VaultState.getSession());
        assertEquals(FileEntry.rootUri, shown(home));
    }
}
