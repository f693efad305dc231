/*
 * A credentials dialog for signing in. It relabels the positive and negative buttons with the
 * sign-in and cancel strings, and on creation it uses the inflated smb_login layout as its view
 * with a login title.
 */
package app.dialogs.prompt;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.fenlerel.filemano.R;

public class LoginDialog extends app.ui.compat.dialog.CredentialsDialog {

    public LoginDialog(String uri, Listener cb, Context context) {
        super(uri, cb, context);
        positiveButtonText = getContext().getString(R.string.sign_in);
        negativeButtonText = getContext().getString(R.string.cancel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.smb_login, null);
        setView(view);
        setTitle(R.string.login);
        // The view and title are set before the superclass onCreate runs.
        super.onCreate(savedInstanceState);
    }

    /**
     * The empty body means the superclass onStart is never called.
     */
    @Override
    public void onStart() {
    }
}
