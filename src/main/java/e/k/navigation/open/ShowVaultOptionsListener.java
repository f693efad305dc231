/*
 * Click listener that opens a VaultAlertDialog built from the login dialog's lifecycle activity
 * and the dialog itself.
 */
package e.k.navigation.open;

import android.view.View;

import app.vault.crypto.VaultAlertDialog;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

import java.util.Objects;

public final class ShowVaultOptionsListener implements View.OnClickListener {
    public final VaultLoginFullScreenDialog dialog;

    @Override
    public final void onClick(View view) {
        VaultLoginFullScreenDialog dialog = this.dialog;
        // Fails with NullPointerException before building the alert if no dialog was supplied.
        Objects.requireNonNull(dialog);
        new VaultAlertDialog(dialog.getLifecycleActivity(), dialog, null).show();
    }

    public ShowVaultOptionsListener(VaultLoginFullScreenDialog vaultLoginFullScreenDialog) {
        this.dialog = vaultLoginFullScreenDialog;
    }
}
