/*
 * Sends a name change for the signed-in user. It wraps the updateName call through the current
 * user, binds it to the dialog's context and enqueues it with an UpdateNameCallback carrying the
 * same name.
 */
package account.settings.dialogs;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;

import app.connect.remote.RemoteCall;
import connect.login.ConnectUser;
import com.fenlerel.connect.client.utils.ThrowingTask;

public class UpdateNameTask implements ThrowingTask {

    public final AccountSettingsDialog dialog;
    public final String name;

    public UpdateNameTask(AccountSettingsDialog dialog, String name) {
        this.dialog = dialog;
        this.name = name;
    }

    @Override
    public void execute() throws Throwable {
        // Needs a signed-in user; a null user throws on the next line.
        ConnectUser user = dialog.host.getCurrentUser();
        RemoteCall call = user.wrapCall(user.getApi().updateName(name));
        AccountManagerUtilsKt.bindToContext(dialog.getContext(), call).enqueue(new UpdateNameCallback(dialog, name));
    }
}
