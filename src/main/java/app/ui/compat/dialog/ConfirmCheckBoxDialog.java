/*
 * Confirmation dialog whose title, message, buttons and optional check box are kept in fields and
 * applied only when onCreate runs. The constructors and the setTitle, setMessage and setButton
 * overrides just record values. onCreate inflates the check box layout, picks the first message
 * and title source that is present, and wires both buttons to clickListener. Button taps reach
 * onPositiveClick or onNegativeClick unless another clickListener was set before creation.
 */
package app.ui.compat.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;

public class ConfirmCheckBoxDialog extends AlertDialog implements
        DialogInterface.OnClickListener {
    public int titleResId;
    public int messageResId;
    public String messageText;
    public int positiveButtonResId;
    public int negativeButtonResId;
    public int checkBoxResId;
    /**
     * Filled by setTitle and setMessage; onCreate prefers them over messageText and the resource
     * ids.
     */
    public CharSequence title, message;
    public View contentView;
    /**
     * When set before onCreate it replaces this dialog as the button handler, so the two click
     * hooks are not called.
     */
    public DialogInterface.OnClickListener clickListener;

    public ConfirmCheckBoxDialog(Context context, int title, int message, int okButton, int cancelButton) {
        super(context);
        this.titleResId = title;
        this.messageResId = message;
        this.positiveButtonResId = okButton;
        this.negativeButtonResId = cancelButton;
        // Zero means no check box; onCreate hides it.
        this.checkBoxResId = 0;
    }

    public ConfirmCheckBoxDialog(Context context, int title, String message, int okButton, int cancelButton) {
        super(context);
        this.titleResId = title;
        this.messageText = message;
        this.positiveButtonResId = okButton;
        this.negativeButtonResId = cancelButton;
        this.checkBoxResId = 0;
    }

    public ConfirmCheckBoxDialog(Context context, int title, int message, int okButton, int cancelButton, int checkBox) {
        super(context);
        this.titleResId = title;
        this.messageResId = message;
        this.positiveButtonResId = okButton;
        this.negativeButtonResId = cancelButton;
        this.checkBoxResId = checkBox;
    }

    /**
     * Works only after onCreate has inflated contentView; before that contentView is null.
     */
    public final CheckBox getCheckBox() {
        return (CheckBox) contentView.findViewById(R.id.dont_ask);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window w = getWindow();

        // Clearing both flags lets the dialog window take focus and interact with the input
        // method.
        if (w != null)
            w.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every other button, neutral included, counts as negative.
        if (which == DialogInterface.BUTTON_POSITIVE)
            onPositiveClick();
        else
            onNegativeClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.yes_no_checkbox_support_dialog, null);
        setView(contentView);
        TextView msg = contentView.findViewById(com.fenlerel.filemano.R.id.message);
        // Priority order: text from setMessage, then the String constructor's text, then a
        // positive resource id. With none of these, the layout's own text stays.
        if (message != null)
            msg.setText(message);
        else if (messageText != null)
            msg.setText(messageText);
        else if (messageResId > 0)
            msg.setText(messageResId);

        // Any non-zero id counts here, while the button ids below must be positive.
        if (checkBoxResId != 0) {
            getCheckBox().setText(checkBoxResId);
        } else {
            getCheckBox().setVisibility(View.GONE);
        }
        if (title != null)
            super.setTitle(title);
        else
        if (titleResId > 0)
            super.setTitle(context.getResources().getString(titleResId));

        if (clickListener == null)
            clickListener = this;

        // These calls go to super.setButton, so the override below does not zero the ids. A button
        // whose id was zeroed earlier by a custom setButton is skipped and keeps its custom text.
        if (positiveButtonResId > 0)
            super.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(positiveButtonResId), clickListener);

        if (negativeButtonResId > 0)
            super.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(negativeButtonResId), clickListener);

        // Runs last so the view, title and buttons set above are in place when AlertDialog builds
        // its layout.
        super.onCreate(savedInstanceState);
    }

    public void onNegativeClick() {
    }

    public void onPositiveClick() {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setButton(int whichButton, CharSequence text,
            OnClickListener listener) {
        super.setButton(whichButton, text, listener);

        // Zeroing the id keeps onCreate from replacing the custom text with the resource string.
        if (whichButton == DialogInterface.BUTTON_POSITIVE)
            positiveButtonResId = 0; // We have now a custom text
        else
        if (whichButton == DialogInterface.BUTTON_NEGATIVE)
            negativeButtonResId = 0; // We have now a custom text
    }

    @Override
    public void setMessage(CharSequence message) {
        // Only stored, not passed to super, so a call after onCreate does not change the shown
        // message.
        this.message = message;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only stored, like the message, so it takes effect only before onCreate.
        this.title = title;
    }
}
