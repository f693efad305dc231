/*
 * TextInputDialog that checks the text while the user types: each change runs the validator, turns
 * OK on only for accepted text, and, if showErrors is set, shows the validator's message as an
 * error on the field. Unlike the base class, empty text can turn OK on when the validator accepts
 * it.
 */
package app.share;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;

public class ValidatingTextInputDialog extends TextInputDialog {

    public boolean showErrors;

    // ///////////////////////////////////////////////////////
    // Constructor.
    // ///////////////////////////////////////////////////////

    public ValidatingTextInputDialog(Context context, int requestId, TextInputListener listener, InputValidator validator, int titleRes, int labelRes, String text, boolean showErrors)
    {
        super(context, requestId, listener, validator, titleRes, labelRes, text);
        this.showErrors = showErrors;
    }

    // ///////////////////////////////////////////////////////
    // Abstract, virtual and overriding methods.
    // ///////////////////////////////////////////////////////

    @Override
    public void afterTextChanged(Editable s)
    {
        String text = s.toString();
        String error = null;
        boolean valid = validator == null || validator.isValid(requestId, text);
        // Empty text that fails validation disables OK but shows no message, so a fresh field is
        // not flagged; for example, a validator rejecting "" leaves OK off with no error shown.
        if (!valid && text.length() != 0)
            error = validator.getErrorMessage();
        if (showErrors)
            getEditText().setError(error);
        getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(valid);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs the check on the starting text, replacing the empty-text rule that super.onStart
        // has just applied to OK.
        afterTextChanged(getEditText().getText());
    }

}
