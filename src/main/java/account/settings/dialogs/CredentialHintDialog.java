/*
 * Sign-up dialog that hands credential hint requests and credential saves to the login host
 * activity, but only when that activity implements CredentialClient, and passes itself as the
 * callback. The hint and save request ids come from overridable getters, so subclasses such as
 * SignUpForm can change the ids sent without touching the request code. When the activity is no
 * CredentialClient, a hint request does nothing and a save reports failure. A cancelled or failed
 * operation dismisses this dialog together with all its parents; the other callbacks are empty
 * here for subclasses to fill.
 */
package account.settings.dialogs;

import android.view.WindowManager;

import com.google.android.gms.auth.api.credentials.Credential;

import app.core.credentials.CredentialCallback;
import app.core.credentials.CredentialClient;
import app.login.LoginDialogsActivity;
import connect.login.ConnectClientManager;

public class CredentialHintDialog extends SignUpDialog implements CredentialCallback {
    public CredentialHintDialog(ConnectClientManager host, SignUpDialog parent, String trackingAction, int style, boolean allowTap) {
        super(host, trackingAction, style, allowTap, parent);
    }

    public void requestCredentialHint() {
        LoginDialogsActivity activity = host.getLoginHost();
        if (activity instanceof CredentialClient) {
            CredentialClient module = (CredentialClient) activity;
            module.requestHint(getHintRequestId(), this, getSaveRequestId());
        }
    }


    /**
     * Request id sent with each hint request so the activity can tell save results apart; 3 here.
     */
    public int getSaveRequestId() {
        return 3;
    }

    /**
     * Hint request id, 1 unless overridden (SignUpForm returns 3).
     */
    public int getHintRequestId() {
        return 1;
    }

    @Override
    public void onSaved() {
    }

    @Override
    public void onSaveFailed() {
    }

    public void requestCredentialHintWithInput() {
        LoginDialogsActivity activity = host.getLoginHost();
        if (activity instanceof CredentialClient) {
            // Before the hint picker appears, the host's pending settings dialog is marked
            // inactive and the soft keyboard is hidden.
            AccountSettingsDialog pendingDialog = host.pendingDialog;
            if (pendingDialog != null) {
                pendingDialog.active = false;
            }

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            CredentialClient module = (CredentialClient) activity;
            module.requestHint(getHintRequestId(), this, getSaveRequestId());
        }
    }

    public void saveCredentials(String account, String password) {
        LoginDialogsActivity activity = host.getLoginHost();
        if (activity instanceof CredentialClient) {
            CredentialClient module = (CredentialClient) activity;
            module.save(account, password, this);
        } else {

            // With no CredentialClient the save cannot run, so failure is reported at once, which
            // dismisses the chain.
            onFailed();
        }

    }

    @Override
    public void onCancelled() {
        dismissChain();
    }

    @Override
    public void onFailed() {
        dismissChain();
    }

    @Override
    public void onCredentialReceived(Credential data) {
    }

}
