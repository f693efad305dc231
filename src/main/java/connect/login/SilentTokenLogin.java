package connect.login;

import com.fenlerel.connect.client.utils.ConnectLog;

public final class SilentTokenLogin implements Runnable {
    public final SignInProvider.GoogleSignIn2.PendingRequest request;

    public SilentTokenLogin(SignInProvider.GoogleSignIn2.PendingRequest pendingRequest) {
        this.request = pendingRequest;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SignInProvider.GoogleSignIn2.PendingRequest pendingRequest = this.request;
        boolean z = SignInProvider.GoogleSignIn2.getPrefs(pendingRequest.owner).getBoolean("is_web", false);
        if (!z) {
            pendingRequest.owner.showProgress();
            String string = SignInProvider.GoogleSignIn2.getPrefs(pendingRequest.owner).getString("id_token", null);
            ConnectLog.log("saved id token: ", string != null);
            ConnectLog.log("will try to connect by id token");
            boolean connectById2 = pendingRequest.owner.host.connectById(3L, string, pendingRequest.userId);
            ConnectLog.log("connectById:", connectById2);
            SignInProvider signInProvider = pendingRequest.owner;
            signInProvider.dismissProgress(signInProvider.getActivity());
            if (connectById2) {
                pendingRequest.owner.getActivity().runOnUiThread(new LoginSuccessRunnable(pendingRequest));
                return;
            }
        }
        String string2 = SignInProvider.GoogleSignIn2.getPrefs(pendingRequest.owner).getString("server_auth_code", null);
        ConnectLog.log("saved server auth token: ", string2 != null);
        pendingRequest.connectByXchangeCode(string2, z);
    }
}
