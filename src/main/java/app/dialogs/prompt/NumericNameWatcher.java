/*
 * Enables the dialog's positive button only while the text parses as a Java int. The dialog must
 * be an AlertDialog, because it is cast on every text change.
 */
package app.dialogs.prompt;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.app.AlertDialog;

public final class NumericNameWatcher implements TextWatcher {
    public final Dialog dialog;

    public NumericNameWatcher(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence su, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence su, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        boolean valid = true;
        try {
            // Empty text, "12a" and "3000000000" (above Integer.MAX_VALUE) all fail and disable
            // the button, while "-5" and "+7" parse and enable it.
            Integer.parseInt(editable.toString());
        } catch (Exception ex) {
            valid = false;
        }
        if (!valid) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        } else {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
    }

}
