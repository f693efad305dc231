/*
 * Dialog for changing the account password, with old, new and repeated password fields and
 * screenshots disabled. The change button and the done or enter action on the repeat field both
 * call submitPasswordChange. That method requires all three fields, checks that the new and
 * repeated values match, and then runs ChangePasswordTask when the network is available. onSaved
 * and onSaveFailed both close the dialog chain and show the same notice, so the result of saving
 * credentials does not change what the user sees.
 */
package account.settings.dialogs;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.filemano.R;

import connect.login.ConnectClientManager;

/**
 * Dialog used to change the account password.
 */
public class ChangePasswordDialog extends CredentialHintDialog {

    public ChangePasswordDialog(ConnectClientManager manager) {
        super(manager, null, "DialogChangePassword", R.string.change_password_dlg_title, true);

        disableScreenshots();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.connect_dialog_change_pass, container);

        //Change password
        findViewById(R.id.change_password).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitPasswordChange(ChangePasswordDialog.this);
            }
        });

        //Cancel
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        ((EditText) findViewById(R.id.rePassword)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {

                // A key event arrives for hardware keys; a null event means an IME action, which
                // falls through to the action id check below.
                if (keyEvent != null) {
                    // Ignoring the key release means that an Enter press submits once, on the key
                    // down, and not a second time on release.
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        return false;
                    }

                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        submitPasswordChange(ChangePasswordDialog.this);
                        return true;
                    }
                }

                // Covers soft keyboards that send only the done action with no key event.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    submitPasswordChange(ChangePasswordDialog.this);
                    return true;
                }

                return false;
            }
        });

    }

    /**
     * Static, so the button and the editor action share one path through the given dialog.
     */
    public static void submitPasswordChange(ChangePasswordDialog dialog) {
        if (dialog.checkRequiredFields(R.string.please_fill_your_credentials, R.id.oldPassword, R.id.newPassword, R.id.rePassword)) {
            String oldPassword = ((TextView) dialog.findViewById(R.id.oldPassword)).getText().toString();
            String newPassword = ((TextView) dialog.findViewById(R.id.newPassword)).getText().toString();

            // The values are compared exactly with no trimming: "abc" and "abc " count as
            // different and show the mismatch message.
            if (newPassword.equals(((TextView) dialog.findViewById(R.id.rePassword)).getText().toString())) {
                AccountManagerUtilsKt.runIfNetworkAvailable(dialog.getActivity(), new ChangePasswordTask(dialog, oldPassword, newPassword));
            } else {
                dialog.showMessage(R.string.passwords_do_not_match);
            }
        }
    }

    @Override
    public void onSaved() {
        dismissChain();
        showNotice(R.string.password_changed_v2);
    }

    @Override
    public void onSaveFailed() {
        // Matches onSaved, so a failure to save the credential locally still reports the password
        // as changed.
        dismissChain();
        showNotice(R.string.password_changed_v2);
    }

    @Override
    public void show() {
        super.show();
        EditText oldPassword = (EditText) findViewById(R.id.oldPassword);
        // The null check guards against a layout without the old password field.
        if (oldPassword != null) {
            oldPassword.requestFocus();
        }
    }
}
