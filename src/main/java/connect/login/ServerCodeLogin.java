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
        boolean z = SignInProvider.HuaweiSignIn.getPrefs(pendingRequest.provider).getBoolean("is_web", false);
        if (!z) {
            String string = SignInProvider.HuaweiSignIn.getPrefs(pendingRequest.provider).getString("id_token", null);
            ConnectLog.log("saved id token: ", string);
            if (!TextUtils.isEmpty(string)) {
                pendingRequest.provider.showProgress();
                ConnectLog.log("will try to connect by id token");
                boolean connectById2 = pendingRequest.provider.host.connectById2(6L, string, pendingRequest.userId);
                ConnectLog.log("connectById:", connectById2);
                SignInProvider signInProvider = pendingRequest.provider;
                signInProvider.dismissProgress(signInProvider.getActivity());
                if (connectById2) {
                    pendingRequest.provider.getActivity().runOnUiThread(new LoginSuccessTask(pendingRequest));
                    return;
                }
            }
        }
        String string2 = SignInProvider.HuaweiSignIn.getPrefs(pendingRequest.provider).getString("server_auth_code", null);
        ConnectLog.log("saved server auth token: ", string2);
        pendingRequest.provider.showProgress();
        pendingRequest.provider.host.connectByXchangeCode(6L, string2, z, new XchangeErrorHandler(pendingRequest), pendingRequest.userId);
    }
}
