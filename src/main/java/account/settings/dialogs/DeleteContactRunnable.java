/*
 * Deletes one email address or phone number from the signed-in account and, on success, has the
 * settings dialog reload the profile.
 */
package account.settings.dialogs;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;

import connect.login.ConnectUser;
import connect.login.ConnectClientManager;
import app.connect.remote.RemoteCall;

public final class DeleteContactRunnable implements Runnable {
    public final AccountSettingsDialog dialog;
    public final boolean isEmail;
    public final String value;

    public DeleteContactRunnable(AccountSettingsDialog accountSettingsDialog, boolean isEmail, String value) {
        this.dialog = accountSettingsDialog;
        this.isEmail = isEmail;
        this.value = value;
    }

    @Override
    public final void run() {
        AccountSettingsDialog dialog = this.dialog;
        boolean isEmail = this.isEmail;
        String value = this.value;
        // Requires a signed-in user, because getCurrentUser's result is used without a check.
        ConnectClientManager host = dialog.host;
        SignUpCompleteCallback callback = new SignUpCompleteCallback(dialog);
        String source = dialog.trackingAction;
        ConnectUser client = host.getCurrentUser();
        // isEmail selects deleteEmail or deletePhoneNumber; either call is wrapped by the user
        // object, bound to the login activity and enqueued under the "sign up" label with the
        // dialog's tracking action as source.
        RemoteCall call = isEmail ? client.wrapCall(client.getApi().deleteEmail(value)) : client.wrapCall(client.getApi().deletePhoneNumber(value));
        AccountManagerUtilsKt.bindToActivity(host.getLoginHost(), call).enqueue(host.new RequestCallback("sign up", callback, source, null));
    }
}
