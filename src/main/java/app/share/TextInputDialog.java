/*
 * Alert dialog that asks for one line of text and reports the outcome to a TextInputListener,
 * tagged with requestId so one listener can serve several dialogs. The dialog acts as its own
 * button, cancel and text-change listener. onCreate inflates the layout and sets up the buttons
 * before super.onCreate; onStart fills in the label and text and keeps OK disabled while the field
 * is empty; onClick checks OK against the optional InputValidator. Pressing Enter or Done in the
 * field acts like OK.
 */
package app.share;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;

public class TextInputDialog extends AlertDialog implements DialogInterface.OnClickListener, TextWatcher, DialogInterface.OnCancelListener
{
    /**
     * onCancel allows a null listener, but the button paths call it without a check, so a listener
     * is needed before any button is pressed.
     */
    public TextInputListener listener;
    public int requestId;
    public InputValidator validator;

    /**
     * Starting text shown by onStart, replaced by the field's contents when OK is pressed; it must
     * not be null, since onStart reads its length.
     */
    public String text;
    public int titleRes;
    public int layoutRes;
    public int labelRes;

    public View dialogView;

    // ///////////////////////////////////////////////////////
    // Constructor.
    // ///////////////////////////////////////////////////////

    public TextInputDialog(Context context, int requestId, TextInputListener listener, InputValidator validator, int titleRes, int labelRes, String text)
    {
        super(context);

        this.listener = listener;
        this.validator = validator;
        this.titleRes = titleRes;
        this.labelRes = labelRes;
        this.layoutRes = R.layout.text_input_dialog_material;
        this.text = text;
        this.requestId = requestId;
    }

    // ///////////////////////////////////////////////////////
    // Abstract, virtual and overriding methods.
    // ///////////////////////////////////////////////////////

    public EditText getEditText()
    {
        // dialogView is null before onCreate and after onStop, so this works only while the dialog
        // is showing.
        return (EditText) dialogView.findViewById(R.id.text_input_edit);
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // OK follows the same rule as in onStart: enabled only while the text is not empty.
        getButton(BUTTON_POSITIVE).setEnabled(s.length() != 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Reached through back press or an outside touch, not through the buttons.
        if(listener != null)
            listener.onInputCancelled(requestId);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if(which == DialogInterface.BUTTON_POSITIVE)
        {
            // Kept so that a later onStart shows the most recently entered text.
            text = getEditText().getText().toString();

            // A null validator accepts any text, as in ValidatingTextInputDialog.
            if(validator == null || validator.isValid(requestId, text))
            {
                listener.onConfirm(requestId, text);
                dismiss();
            }
            else
            {
                // Text the validator rejects is reported as a cancellation, with no error message.
                listener.onInputCancelled(requestId);
            }
        }
        else if(which == DialogInterface.BUTTON_NEGATIVE)
            listener.onInputCancelled(requestId);
        else if(which == DialogInterface.BUTTON_NEUTRAL)
            listener.onNeutral(requestId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // ADJUST_PAN keeps the field above the keyboard, and STATE_VISIBLE opens the keyboard when
        // the dialog appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        Context context = getContext();

        dialogView = LayoutInflater.from(context).inflate(layoutRes, null);

        // View, title and buttons must be set before super.onCreate, which builds the dialog's
        // widgets from them.
        setView(dialogView);
        setTitle(context.getString(titleRes));

        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), this);

        setOnCancelListener(this);

        super.onCreate(savedInstanceState);

        EditText et = getEditText();
        et.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // A hardware Enter key sends both a down and an up event; ignoring ACTION_UP makes
                // one key press confirm only once.
                if(event != null && event.getAction() == KeyEvent.ACTION_UP)
                    return false;

                // The soft keyboard's Done action usually comes with a null event, while a
                // hardware Enter comes as a key event; both lead to the OK path.
                if(actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                    TextInputDialog.this.onClick(TextInputDialog.this, DialogInterface.BUTTON_POSITIVE);
                else
                    return false;

                return true;
            }
        });
    }

    @Override
    public void onStart()
    {
        // onCreate runs only once, so a dialog shown again takes its views from the window.
        if(dialogView == null)
            dialogView = getWindow().getDecorView();
        // Registered again here because onStop clears it.
        setOnCancelListener(this);
        ((TextView) dialogView.findViewById(R.id.text_input_label)).setText(labelRes);
        getEditText().setText(text);
        getEditText().addTextChangedListener(this);

        // Matches afterTextChanged: an empty starting text leaves OK disabled until the user
        // types.
        if(text.length() == 0)
            getButton(BUTTON_POSITIVE).setEnabled(false);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // With dialogView cleared, getEditText cannot be used until the next onStart.
        setOnCancelListener(null);
        dialogView = null;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    // ///////////////////////////////////////////////////////
    // Interfaces.
    // ///////////////////////////////////////////////////////

    public interface TextInputListener
    {
        public void onConfirm(int dialogId, String text);

        public void onInputCancelled(int dialogId);

        public void onNeutral(int dialogId);
    }

    public interface InputValidator
    {
        /**
         * Called with the dialog's requestId, so one validator can apply different rules to
         * different dialogs.
         */
        public boolean isValid(int dialogId, String text);

        /**
         * Read only by ValidatingTextInputDialog, and only for non-empty text that failed isValid.
         */
        public String getErrorMessage();
    }
}
