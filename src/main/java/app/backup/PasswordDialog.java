/*
 * Alert dialog that asks for a password, with an optional one-shot title, headline and hint. The
 * typed text is copied to password when OK is pressed or when Enter is released in the field.
 * onStart resets password to null, so null after dismissal means cancel or no confirmation.
 * PasswordDismissListener reads the value after the dialog closes.
 */
package app.backup;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;

public class PasswordDialog extends AlertDialog implements
        View.OnKeyListener, DialogInterface.OnClickListener {

    /**
     * Title, headline and hint are used by one onCreate and then cleared, so they must be set
     * before the dialog is shown.
     */
    public CharSequence title;
    public CharSequence headline;
    public CharSequence hint = null;

    public String password;  // the user entered password

    public interface PasswordListener {
    }

    public PasswordDialog(Context context) {
        super(context);
    }

    public final EditText passwordField() {
        return findViewById(R.id.password);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i == AlertDialog.BUTTON_POSITIVE) {
            EditText temp = passwordField();
            password = temp.getText().toString();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The keyboard appears when the dialog opens, and the window pans rather than resizes to
        // keep the field visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.password_dialog_2, null, false);
        setView(dialogView);
        // The cancel button has no listener, so it only closes the dialog and leaves password
        // null.
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (OnClickListener) null);

        setTitle(title != null ? title : context.getString(R.string.open_protected_file_dialog_title));
        title = null;

        CharSequence headline = this.headline;
        if (headline == null)
            headline  = context.getString(R.string.password_title2);
        else
            this.headline = null;

        CharSequence hint = this.hint;
        if (hint == null)
            hint = context.getString(R.string.enter_password);
        else
            this.hint = null;

        // initialize the underlying dialog
        super.onCreate(savedInstanceState);

        // The caption is built after super.onCreate installs the view set above, so R.id.caption
        // can be found; it reads the headline, a newline, then the hint.
        SpannableStringBuilder caption = new SpannableStringBuilder();
        caption.append(headline).append("\n");
        caption.append(hint);

        ((TextView) findViewById(R.id.caption)).setText(caption);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Both the down and up Enter events are consumed. Only ACTION_UP captures the text and
        // dismisses, so one key press dismisses only once.
        boolean isReturn = keyCode == KeyEvent.KEYCODE_ENTER;
        if (isReturn && event.getAction() == KeyEvent.ACTION_UP) {
            EditText temp = passwordField();
            password = temp.getText().toString();
            dismiss();
        }
        return isReturn;
    }

    @Override
    public void onStart() {
        super.onStart();

        EditText field = passwordField();
        // The key listener is attached on every start and removed in onStop, so it is active only
        // while the dialog is shown.
        field.requestFocus();
        field.setOnKeyListener(this);

        // clear the old password
        password = null;
    }

    @Override
    public void onStop() {
        passwordField().setOnKeyListener(null);

        super.onStop();
    }
}
