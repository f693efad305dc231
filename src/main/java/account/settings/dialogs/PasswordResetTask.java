package account.settings.dialogs;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.common.api.Auth;

import app.connect.remote.CallbackAdapter;
import app.connect.remote.RemoteApi;
import app.connect.remote.RemoteCall;
import connect.login.ConnectClientManager;
import com.fenlerel.connect.client.utils.ConnectLog;
import com.fenlerel.connect.client.utils.ThrowingTask;

public class PasswordResetTask implements ThrowingTask {
    public final SignUpDialog dialog;
    public final String account;
    public final boolean useResetRequest;

    public PasswordResetTask(SignUpDialog dialog, String account, boolean useResetRequest) {
        this.dialog = dialog;
        this.account = account;
        this.useResetRequest = useResetRequest;
    }

    @Override
    public void execute() throws Throwable {
        SignUpDialog dialog = this.dialog;
        String account = this.account;
        boolean useResetRequest = this.useResetRequest;
        // One callback serves both branches, so success and errors are reported the same way
        // whichever endpoint ran.
        PasswordResetCallback callback = new PasswordResetCallback(dialog, account);
        if (useResetRequest) {
            ConnectClientManager host = dialog.host;
            ConnectLog.log("requestResetPassword");
            RemoteApi api = host.getRemoteApi();
            RemoteCall call = api.call(api.create(Auth.class).resetPasswordRequest(account));
            // Binding ties the call to the login host activity before it is enqueued.
            RemoteCall boundCall = AccountManagerUtilsKt.bindToActivity(host.getLoginHost(), call);
            boundCall.enqueue(new CallbackAdapter(boundCall, callback));
        } else {
            ConnectClientManager host = dialog.host;
            ConnectLog.log("resendPassword");
            RemoteApi api = host.getRemoteApi();
            RemoteCall call = api.call(api.create(Auth.class).resetPassword(account));
            RemoteCall boundCall = AccountManagerUtilsKt.bindToActivity(host.getLoginHost(), call);
            boundCall.enqueue(new CallbackAdapter(boundCall, callback));
        }
    }
}
