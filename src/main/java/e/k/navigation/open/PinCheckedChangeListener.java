/*
 * Checked-state listener, installed on the fingerprint checkbox, that copies the checked state
 * into dialog.keyboardShown. VaultPasswordConfirmListener reads that flag to choose between
 * unlocking and updating the checkbox layout.
 */
package e.k.navigation.open;

import android.widget.CompoundButton;
import android.widget.EditText;

import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

public final class PinCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final VaultLoginFullScreenDialog dialog;
    public final EditText input;

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean z) {
        VaultLoginFullScreenDialog dialog = this.dialog;
        EditText text = input;
        dialog.keyboardShown = z;
        // Checking enables continue only when the current text passes isValidPassword; unchecking
        // leaves the button as it is.
        if (z && dialog.isValidPassword(text.getText().toString())) {
            dialog.continueButton.setEnabled(true);
        }
    }

    public PinCheckedChangeListener(VaultLoginFullScreenDialog vaultLoginFullScreenDialog, EditText editText) {
        this.dialog = vaultLoginFullScreenDialog;
        this.input = editText;
    }
}
