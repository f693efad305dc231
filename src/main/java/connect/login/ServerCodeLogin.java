package connect.login;

import android.text.TextUtils;

import com.fenlerel.connect.client.utils.ConnectLog;

public final class ServerCodeLogin implements Runnable {
    public final SignInProvider.HuaweiSignIn.PendingRequest request;

    public ServerCodeLogin(SignInProvider.HuaweiSignIn.PendingRequest pendingRequest) {
        this.request = pendingRequest;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SignInProvider.HuaweiSignIn.PendingRequest pendingRequest = this.request;
        boolean z = SignInProvider.HuaweiSignIn.getPrefs(pendingRequest.owner).getBoolean("is_web", false);
        if (!z) {
            String string = SignInProvider.HuaweiSignIn.getPrefs(pendingRequest.owner).getString("id_token", null);
            ConnectLog.log("saved id token: ", string != null);
            if (!TextUtils.isEmpty(string)) {
                pendingRequest.owner.showProgress();
                ConnectLog.log("will try to connect by id token");
                boolean connectById2 = pendingRequest.owner.host.connectById(6L, string, pendingRequest.userId);
                ConnectLog.log("connectById:", connectById2);
                SignInProvider signInProvider = pendingRequest.owner;
                signInProvider.dismissProgress(signInProvider.getActivity());
                if (connectById2) {
                    pendingRequest.owner.getActivity().runOnUiThread(new LoginSuccessTask(pendingRequest));
                    return;
                }
            }
        }
        String string2 = SignInProvider.HuaweiSignIn.getPrefs(pendingRequest.owner).getString("server_auth_code", null);
        ConnectLog.log("saved server auth token: ", string2 != null);
        pendingRequest.owner.showProgress();
        pendingRequest.owner.host.connectByXchangeCode(6L, string2, z, new XchangeErrorHandler(pendingRequest), pendingRequest.userId);
    }
}
