/*
 * Backspace handler for the vault login dialog's PIN entry. It deletes the character before the
 * cursor, and when the field becomes empty it disables continue and hides the backspace button.
 */
package e.k.navigation.open;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

import java.util.Objects;

public final class BackspaceClickListener implements View.OnClickListener {
    public final VaultLoginFullScreenDialog dialog;
    public final EditText input;

    @Override
    public final void onClick(View view) {
        VaultLoginFullScreenDialog dialog = this.dialog;
        EditText text = input;
        // Throws NullPointerException at once when built without a dialog, before the text is
        // touched.
        Objects.requireNonNull(dialog);
        String s = text.getText().toString();
        int selectionEnd = text.getSelectionEnd();
        // Nothing happens when the field is empty or the cursor is at the start. Example: text
        // "123" with the cursor at 3 deletes index 2, which leaves "12" with the cursor at 2.
        if (!TextUtils.isEmpty(s) && selectionEnd != 0) {
            Editable editable = text.getText();
            int newEnd = selectionEnd - 1;
            text.setText(editable.delete(newEnd, selectionEnd));
            // setText replaces the whole content, so the cursor is placed at the deletion point
            // afterwards.
            text.setSelection(newEnd);
            // Once the text is empty, continue is disabled and backspace is hidden. The keypad
            // listener shows it again.
            if (TextUtils.isEmpty(text.getText().toString())) {
                dialog.continueButton.setEnabled(false);
                dialog.backspaceButton.setVisibility(View.GONE);
            }
        }
    }

    public BackspaceClickListener(VaultLoginFullScreenDialog vaultLoginFullScreenDialog, EditText editText) {
        this.dialog = vaultLoginFullScreenDialog;
        this.input = editText;
    }
}
