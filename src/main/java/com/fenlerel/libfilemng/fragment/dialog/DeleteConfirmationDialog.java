/*
 * Asks the user to confirm a deletion. The constructor inflates a layout and fills its text from a
 * string resource, replacing each placeholder with a bolded object name. buildDialog wraps that
 * view in an AlertDialog with OK and Cancel and keeps the created dialog, so the click and key
 * handlers can dismiss it. OK reports onConfirmed through the callback, while Cancel or the back
 * key reports onCancelled. buildDialog must run before any click or key event arrives, since those
 * handlers use the dialog field.
 */
package com.fenlerel.libfilemng.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenlerel.filemano.R;

public class DeleteConfirmationDialog extends DialogFragment implements DialogInterface.OnClickListener, View.OnKeyListener
{
    public static final int defaultId = 0;

    /**
     * Both the positional and the plain format placeholder are replaced, so either form in the
     * resource text receives the name.
     */
    public String[] placeholders = new String[]{"%1$s", "%s"};
    public View view;
    public Callback callback;
    public Dialog dialog;

    /**
     * id is the string resource for the message. When objectPlaceholdersText is null the text is
     * shown as is, placeholders included.
     */
    public DeleteConfirmationDialog(Context context, Callback callback, String objectPlaceholdersText, int id) {
        this.callback = callback;
        view = LayoutInflater.from(context).inflate(R.layout.delete_confirmation_material, null);
        CharSequence text = context.getText(id);
        if (objectPlaceholdersText != null) {
            SpannableString fileNameSpanned = new SpannableString(objectPlaceholdersText);
            // The bold span covers the whole name, and the inclusive flags extend it to text
            // inserted at either edge.
            fileNameSpanned.setSpan(new StyleSpan(Typeface.BOLD), 0,
                    objectPlaceholdersText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
             // TextUtils.replace pairs each source with the destination at the same index, so both
             // placeholders get the same spanned name; for example "Delete %s?" with "a.txt"
             // becomes "Delete a.txt?" with a.txt in bold.
             text = TextUtils.replace(text, placeholders,
                    new CharSequence[]{fileNameSpanned, fileNameSpanned});
        }
        ((TextView)view.findViewById(R.id.delete_conf_text)).setText(text);
    }

    public static Dialog buildDialog(AlertDialog.Builder builder, DeleteConfirmationDialog confirmationDialog,
                                        int titleId) {
        Context context = builder.getContext();
        builder.setTitle(context.getString(titleId));
        builder.setView(confirmationDialog.view);
        builder.setPositiveButton(context.getString(R.string.ok), confirmationDialog);
        builder.setNegativeButton(context.getString(R.string.cancel), confirmationDialog);
        // The back key cancels as the Cancel button does.
        builder.setOnCancelListener(d -> confirmationDialog.callback.onCancelled());
        // Stored so onClick and onKey can dismiss it. Until this runs, the dialog field is null.
        confirmationDialog.dialog = builder.create();
        return confirmationDialog.dialog;
    }

    public void confirmDelete() {
        callback.onConfirmed();
    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * Positive confirms and then dismisses explicitly. Negative only reports cancellation and
     * leaves closing to the button's default behaviour.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i == DialogInterface.BUTTON_POSITIVE) {
            confirmDelete();
            dialog.dismiss();
        } else if (i == DialogInterface.BUTTON_NEGATIVE) {
            callback.onCancelled();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter dismisses the dialog without calling either callback method. Other keys return
        // false, so default handling goes on.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                dialog.dismiss();
                return true;
        }

        return false;
    }

    public static interface Callback {
        void onConfirmed();

        void onCancelled();
    }
}
