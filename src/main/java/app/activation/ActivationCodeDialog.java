/*
 * Shows a dialog for typing an activation code as digits, limited to 13 characters. The
 * constructor passes fixed title and prompt strings, an empty initial text and false to the
 * validating base dialog, and keeps the IME options. onStart then sets the edit text's input type,
 * IME options, hint and label, and appends a length limit.
 */
package app.activation;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlerel.filemano.R;

import app.share.TextInputDialog;
import app.share.ValidatingTextInputDialog;

public class ActivationCodeDialog extends ValidatingTextInputDialog
{
    /**
     * Read only in onStart, so a change takes effect the next time the dialog starts.
     */
    public int imeOptions;

    public ActivationCodeDialog(Context context, int requestId, TextInputDialog.TextInputListener listener, TextInputDialog.InputValidator validator, int imeOptions)
    {
        super(context,
              requestId,
              listener,
              validator,
              R.string.activation_code_dlg_title,
              R.string.reg_enter_key,
              "",
              false
             );
        this.imeOptions = imeOptions;
    }

    @Override
    public void onStart()
    {
        // The base setup runs first, so the settings below are applied after it and override
        // whatever it set.
        super.onStart();
        EditText editText = getEditText();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setImeOptions(imeOptions);
        editText.setHint(R.string.reg_enter_key_hint);
        TextView label = dialogView.findViewById(R.id.text_input_label);
        label.setText(R.string.reg_enter_key_fc);

        // The filters already on the field are kept and the limit is appended; with two existing
        // filters the new array holds three, and the LengthFilter sits at index 2.
        InputFilter[] filters = editText.getFilters();
        InputFilter[] newFilters = new InputFilter[filters != null ? filters.length + 1 : 1];
        if (filters != null)
            System.arraycopy(filters, 0, newFilters, 0, newFilters.length - 1);
        newFilters[newFilters.length - 1] = new InputFilter.LengthFilter(13);
        editText.setFilters(newFilters);
    }
}
