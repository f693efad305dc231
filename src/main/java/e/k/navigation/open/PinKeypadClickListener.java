/*
 * Key handler for the vault dialog's PIN pad. It shows the backspace button, inserts the pressed
 * key's text at the cursor and moves the cursor one place forward.
 */
package e.k.navigation.open;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

public final class PinKeypadClickListener implements View.OnClickListener {
    public final VaultLoginFullScreenDialog dialog;
    public final EditText input;
    public final TextView keyView;

    @Override
    public final void onClick(View view) {
        VaultLoginFullScreenDialog dialog = this.dialog;
        EditText text = input;
        TextView keyView = this.keyView;
        // Any key press makes the backspace button visible.
        if (dialog.backspaceButton.getVisibility() != View.VISIBLE) {
            dialog.backspaceButton.setVisibility(View.VISIBLE);
        }
        // The cursor position is read before setText replaces the content, then restored one place
        // later.
        int selectionEnd = text.getSelectionEnd();
        String s = text.getText().toString();
        // Insert the pressed key at the cursor
        text.setText(selectionEnd == 0 ? new StringBuilder(s).insert(0, (Object) keyView.getText()).toString()
                : s.substring(0, selectionEnd) + keyView.getText() + s.substring(selectionEnd));
        // Example: text "12" with the cursor at 1 and key "5" becomes "152" with the cursor at 2;
        // at position 0 the key text is put in front.
        selectionEnd++;
        text.setSelection(selectionEnd);
    }

    public PinKeypadClickListener(VaultLoginFullScreenDialog vaultLoginFullScreenDialog, EditText editText, TextView textView) {
        this.dialog = vaultLoginFullScreenDialog;
        this.input = editText;
        this.keyView = textView;
    }
}
