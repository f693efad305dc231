/*
 * Click listener that forwards any click on its view to the dialog's sdCheckbox via performClick,
 * so a whole row toggles that checkbox; VaultPasswordConfirmListener installs it on the SD layout.
 */
package e.k.navigation.open;

import android.view.View;

import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

public final class ForwardClickListener implements View.OnClickListener {
    public final VaultLoginFullScreenDialog dialog;

    @Override
    public final void onClick(View view) {
        this.dialog.sdCheckbox.performClick();
    }

    public ForwardClickListener(VaultLoginFullScreenDialog vaultLoginFullScreenDialog) {
        this.dialog = vaultLoginFullScreenDialog;
    }
}
