/*
 * Shows the soft keyboard for the vault dialog's password field, sets the toolbar's keyboard-pin
 * item to the dial-pad icon, then focuses the field.
 */
package e.k.navigation.open;

import android.view.inputmethod.InputMethodManager;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

import app.share.FullscreenDialog;

public final class VaultKeyboardIconRunnable implements Runnable {
    public final VaultLoginFullScreenDialog dialog;
    public final InputMethodManager inputManager;

    public VaultKeyboardIconRunnable(VaultLoginFullScreenDialog vaultLoginFullScreenDialog, InputMethodManager inputMethodManager) {
        this.dialog = vaultLoginFullScreenDialog;
        this.inputManager = inputMethodManager;
    }

    @Override
    public final void run() {
        VaultLoginFullScreenDialog vaultLoginFullScreenDialog = this.dialog;
        // The following toolbar step casts getDialog() to FullscreenDialog and needs its menu to
        // hold menu_keyboard_pin, because findItem gives null when the item is absent.
        this.inputManager.showSoftInput(vaultLoginFullScreenDialog.passwordField, 0);
        ((FullscreenDialog) vaultLoginFullScreenDialog.getDialog()).toolbar.getMenu().findItem(R.id.menu_keyboard_pin).setIcon(R.drawable.ic_dialpad);
        vaultLoginFullScreenDialog.passwordField.requestFocus();
    }
}
