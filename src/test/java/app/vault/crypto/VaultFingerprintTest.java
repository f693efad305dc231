package app.vault.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import app.connect.api.ConnectServerRule;
import app.convert.job.ConverterActivityTest;
import replacement.keystore.AndroidKeyStoreProvider;

/** Unlock with fingerprint in the vault's ⋮: Cancel on its question turns nothing on, Activate does; the vault then opens by a finger. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = VaultFingerprintTest.Sensor.class)
public class VaultFingerprintTest {
    /** The fingerprint sensor: Robolectric's prompt, whose success hands back the CryptoObject it was given, as a device's does. */
    @Implements(BiometricPrompt.class)
    public static class Sensor extends ShadowBiometricPrompt {
        static Runnable touch;

        @Implementation
        @Override
        protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor,
                                    BiometricPrompt.AuthenticationCallback callback) {
            touch = () -> executor.execute(() -> callback.onAuthenticationSucceeded(
                    new BiometricPrompt.AuthenticationResult(crypto, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)));
        }
    }

    private static boolean askAndAnswer(DirFragment vault, int button) throws Exception {
        // the new vault's key generation has ended (while it runs, the item only says so)
        ConnectServerRule.await(() -> !VaultUtils.isKeyReady());
        ToolbarMenuTest.tap(vault, R.id.menu_unlock_with_fingerprint);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.getButton(button).performClick());
        ShadowLooper.idleMainLooper();
        // the item's row in the ⋮ tapped again, ticked or not
        ToolbarMenuTest.overflow(vault);
        PopupWindow popup = shadowOf(vault.requireActivity().getApplication()).getLatestPopupWindow();
        ArrayList<View> row = new ArrayList<>();
        popup.getContentView().findViewsWithText(row, vault.getString(R.string.vault_unlock_with_fingerprint), View.FIND_VIEWS_WITH_TEXT);
        popup.dismiss();
        return ((CheckedTextView) row.get(0)).isChecked();
    }

    @Test
    public void activatedInTheVaultsMenuThenOpenedByAFinger() throws Exception {
        AndroidKeyStoreProvider.install();
        NorveTroBrowserWithDrawer home = VaultResetTest.createVault();
        DirFragment vault = (DirFragment) home.getCurrentFragment();
        // the row is ticked when a key is stored for the vault (named after its files, which its key generation writes meanwhile)
        assertFalse(askAndAnswer(vault, DialogInterface.BUTTON_NEGATIVE));
        assertTrue(askAndAnswer(vault, DialogInterface.BUTTON_POSITIVE));
        assertEquals(home.getString(R.string.vault_unlock_with_fingerprint_activated), ShadowToast.getTextOfLatestToast());

        // Back, a new start (the vault locked), the home's Vault tile: the PIN screen asks for a finger, which opens the vault
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        VaultState.activeSession = null; // the process ended: the key is no longer held (a vault made in this run keeps it until then)
        ConverterActivityTest.tile((MelveTorFragment) home.getCurrentFragment(), home.getString(R.string.fc_vault_title)).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the tiles take a tap after 300 ms
        boolean asked = false;
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            asked |= f instanceof VaultLoginFullScreenDialog;
        assertTrue("no PIN screen", asked);
        assertNotNull("no fingerprint prompt", Sensor.touch);
        Sensor.touch.run();
        ConnectServerRule.await(() -> home.getCurrentFragment() instanceof BasicDirFragment
                && VaultUtils.getVaultUri().equals(((BasicDirFragment) home.getCurrentFragment()).getUri2()));
    }
}
