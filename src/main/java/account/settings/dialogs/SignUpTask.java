/*
 * Saves the email typed into an AddEmailDialog to the signed-in user's account. It wraps the
 * saveEmail call through the current user and binds it to the login host. It then enqueues the
 * call with a ResultHandler tagged "sign up", which reports to an EmailResendCallback along with
 * the dialog's prefilled email.
 */
package account.settings.dialogs;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;

import app.connect.remote.RemoteCall;
import connect.login.ConnectClientManager;
import connect.login.ConnectUser;
import com.fenlerel.connect.client.utils.ThrowingTask;

public final class SignUpTask implements ThrowingTask {
    public final AddEmailDialog dialog;

    public SignUpTask(AddEmailDialog addEmailDialog) {
        this.dialog = addEmailDialog;
    }

    @Override
    public final void execute() {
        AddEmailDialog addEmailDialog = this.dialog;
        ConnectClientManager manager = addEmailDialog.host;
        String email = addEmailDialog.getEmailField().getText().toString();
        EmailResendCallback callback = new EmailResendCallback(addEmailDialog);
        String prefilledEmail = addEmailDialog.prefilledEmail;
        // Assumes a signed-in user; if getCurrentUser returns null, the next line throws.
        ConnectUser user = manager.getCurrentUser();
        RemoteCall call = user.wrapCall(user.getApi().saveEmail(email));
        AccountManagerUtilsKt.bindToContext(manager.getLoginHost(), call).enqueue(manager.new ResultHandler("sign up", callback, prefilledEmail, null));
    }
}
