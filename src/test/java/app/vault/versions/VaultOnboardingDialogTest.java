package app.vault.versions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.vault.VAsyncKeygen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.actions.VaultEnableCallback;
import app.vault.crypto.VaultUnlocker;

/**
 * The drawer's Vault entry (jobs 17-18): the unlock prompt chain (storage permission, no vault on
 * either storage, no SAF grant needed) hands over to VaultEnableCallback, which starts the key
 * generation and shows the onboarding once; its button opens the vault login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultOnboardingDialogTest {

    @Test
    public void theDrawersVaultShowsOnboardingThenTheLogin() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        NorveTroBrowserWithDrawer home = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup().get();
        assertTrue(VaultOnboardingDialog.shouldShowOnboarding());

        VaultUnlocker.requestUnlock(home, new VaultEnableCallback(home));
        ShadowLooper.idleMainLooper();
        assertNotNull(VAsyncKeygen.instance);
        VaultOnboardingDialog onboarding = (VaultOnboardingDialog) ShadowDialog.getLatestDialog();
        assertTrue(onboarding.isShowing());

        onboarding.findViewById(R.id.vault_onboarding_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(VaultOnboardingDialog.shouldShowOnboarding());
        VaultLoginFullScreenDialog login = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof VaultLoginFullScreenDialog)
                login = (VaultLoginFullScreenDialog) f;
        assertNotNull(login);
    }
}
