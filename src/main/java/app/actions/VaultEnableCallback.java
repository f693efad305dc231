/*
 * Handles the result of a dialog that gates the vault. On a grant, vault key generation is started
 * through VAsyncKeygen.createInstance() if the vault is not yet available. Then either the
 * onboarding dialog or the full-screen vault login is shown from the drawer. A refusal does
 * nothing.
 */
package app.actions;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.vault.VAsyncKeygen;

import app.core.DialogCallback;
import app.vault.crypto.VaultUtils;
import app.vault.versions.VaultOnboardingDialog;

import java.util.Objects;

public final class VaultEnableCallback implements DialogCallback {

    public final NorveTroBrowserWithDrawer drawer;

    @Override // app.core.DialogCallback
    public final void onResult(boolean granted) {
        // Throws NullPointerException when no drawer is held, even on a refusal.
        Objects.requireNonNull(drawer);
        if (granted) {
            if (!VaultUtils.isVaultAvailable()) {
                VAsyncKeygen.createInstance();
            }

            // Onboarding takes precedence; the login dialog is shown only once onboarding is no
            // longer due.
            if (VaultOnboardingDialog.shouldShowOnboarding()) {
                new VaultOnboardingDialog(drawer, 0, R.layout.vault_onboarding_dialog_layout, null, null).show();
            } else {
                new VaultLoginFullScreenDialog().showFromActivity(drawer);
            }
        }
    }

    public VaultEnableCallback(NorveTroBrowserWithDrawer norveTroBrowserWithDrawer) {
        this.drawer = norveTroBrowserWithDrawer;
    }
}
