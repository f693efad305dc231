/*
 * When the dialog is shown, asks the input method manager, taken from the application context, to
 * show the soft keyboard implicitly for the fragment's name field.
 */
package app.dialogs.prompt;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import app.core2.BaseApplication;
import com.fenlerel.libfilemng.fragment.dialog.NameDialogFragment;

public class NameDialogShowListener implements DialogInterface.OnShowListener {

    public final NameDialogFragment fragment;

    public NameDialogShowListener(NameDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        InputMethodManager imm = (InputMethodManager) BaseApplication.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a request that the system may decline, unlike SHOW_FORCED.
        imm.showSoftInput(fragment.nameField, InputMethodManager.SHOW_IMPLICIT);
    }
}
