/*
 * Task that signs in through a pending request. It looks up the entry stored under requestId in
 * the manager's pendingCallbacks, logs the id, and calls signIn on that entry with a new
 * SignInAccountCallback bound to the sign-in dialog.
 */
package account.settings.dialogs;

import connect.login.ConnectClientManager;
import com.fenlerel.connect.client.utils.ConnectLog;
import com.fenlerel.connect.client.utils.ThrowingTask;

public class ConnectRequestAction implements ThrowingTask {

    public final SignInDialog presenter;
    public final long requestId;

    public ConnectRequestAction(SignInDialog presenter, long requestId) {
        this.presenter = presenter;
        this.requestId = requestId;
    }

    @Override
    public void execute() throws Throwable {
        SignInDialog signInDialog = this.presenter;
        ConnectClientManager clientManager = signInDialog.manager;
        long requestId = this.requestId;
        SignInDialog.SignInAccountCallback callback = signInDialog.new SignInAccountCallback();
        ConnectLog.log("requestConnect", requestId);
        // Precondition: an entry for requestId must already be registered in pendingCallbacks,
        // because the lookup result is used directly.
        clientManager.pendingCallbacks.get(requestId).signIn(callback);
    }

}
