/*
 * Opens the soft keyboard for the vault dialog's password field and then gives that field focus,
 * reaching the dialog through the touch listener it holds.
 */
package e.k.navigation.open;

import android.view.inputmethod.InputMethodManager;

import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

public final class ShowKeyboardRunnable implements Runnable {
    public final VaultLoginFullScreenDialog.KeyboardTouchListener host;
    public final InputMethodManager inputManager;

    public ShowKeyboardRunnable(VaultLoginFullScreenDialog.KeyboardTouchListener touchListener, InputMethodManager inputMethodManager) {
        this.host = touchListener;
        this.inputManager = inputMethodManager;
    }

    @Override
    public final void run() {
        VaultLoginFullScreenDialog.KeyboardTouchListener listener = this.host;
        // Both the keyboard request and the focus target the passwordField read from the dialog at
        // run time, not when the runnable was built.
        this.inputManager.showSoftInput(listener.dialog.passwordField, 0);
        listener.dialog.passwordField.requestFocus();
    }
}
