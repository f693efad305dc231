/*
 * Runs the password change remotely. It builds the change call on the current user's profile API,
 * wraps it with a progress display tied to the dialog's context and executes it. A CallbackAdapter
 * forwards the outcome to ChangePasswordCallback, which carries the new password so it can be
 * saved on success.
 */
package account.settings.dialogs;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;

import connect.login.ConnectUser;
import app.connect.remote.CallbackAdapter;
import app.connect.remote.RemoteCall;
import com.fenlerel.connect.client.utils.ThrowingTask;

/**
 * Change password task.
 */
public class ChangePasswordTask implements ThrowingTask {

    public final ChangePasswordDialog dialog;
    public final String oldPassword;
    public final String newPassword;

    public ChangePasswordTask(ChangePasswordDialog dialog, String oldPassword, String newPassword) {
        this.dialog = dialog;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public void execute() throws Throwable {
        ConnectUser user = dialog.manager.getCurrentUser();
        RemoteCall<Void> call = user.newCall(user.getProfileApi().changePassword(oldPassword, newPassword));
        // The wrapped call is the one executed, so the progress display covers the whole request.
        RemoteCall<Void> progressCall = AccountManagerUtilsKt.withProgress(dialog.getContext(), call);
        progressCall.execute(new CallbackAdapter(progressCall, new ChangePasswordCallback(dialog, newPassword)));
    }
}
