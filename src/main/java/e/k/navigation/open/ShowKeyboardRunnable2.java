/*
 * Runnable that switches the vault login dialog from the system keyboard to the PIN pad. It hides
 * the soft keyboard, blocks it through window flags, sets the toolbar's keyboard-pin item to the
 * keyboard icon and focuses the password field.
 */
package e.k.navigation.open;

import android.view.inputmethod.InputMethodManager;

import app.share.FullscreenDialog;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

public final class ShowKeyboardRunnable2 implements Runnable {
    public final VaultLoginFullScreenDialog dialog;
    public final InputMethodManager inputMethods;

    @Override
    public final void run() {
        VaultLoginFullScreenDialog dialog = this.dialog;
        InputMethodManager manager = inputMethods;
        // Every step needs the dialog's Dialog, so the run does nothing when getDialog returns
        // null; that Dialog must also be a FullscreenDialog, or the cast throws
        // ClassCastException.
        if (dialog.getDialog() != null) {
            manager.hideSoftInputFromWindow(dialog.getDialog().getWindow().getDecorView().getWindowToken(), 2);
            // Keep the system keyboard from coming back while the PIN pad is shown
            dialog.getDialog().getWindow().setFlags(131072, 131072);
            ((FullscreenDialog) dialog.getDialog()).toolbar.getMenu().findItem(R.id.menu_keyboard_pin)
                    .setIcon(R.drawable.ic_keyboard);
            dialog.passwordField.requestFocus();
        }
    }

    public ShowKeyboardRunnable2(VaultLoginFullScreenDialog vaultLoginFullScreenDialog, InputMethodManager inputMethodManager) {
        this.dialog = vaultLoginFullScreenDialog;
        this.inputMethods = inputMethodManager;
    }
}
