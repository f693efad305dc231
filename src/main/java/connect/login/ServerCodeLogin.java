/*
 * Logs in with credentials saved in the provider's preferences. Unless is_web is saved as true, it
 * first tries a non-empty saved id token through connectById and, on success, posts
 * LoginSuccessTask to the activity's UI thread and stops. In every other case, it falls back to
 * the saved server auth code through connectByXchangeCode, handing it an XchangeErrorHandler built
 * from the same request.
 */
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
        boolean isWeb = SignInProvider.HuaweiSignIn.getPrefs(pendingRequest.owner).getBoolean("is_web", false);
        if (!isWeb) {
            String idToken = SignInProvider.HuaweiSignIn.getPrefs(pendingRequest.owner).getString("id_token", null);
            // Only whether a token exists is logged, never the token itself.
            ConnectLog.log("saved id token: ", idToken != null);
            // TextUtils.isEmpty covers both null and "", so connectById is only called with a real
            // token.
            if (!TextUtils.isEmpty(idToken)) {
                pendingRequest.owner.showProgress();
                ConnectLog.log("will try to connect by id token");
                boolean connectedById = pendingRequest.owner.host.connectById(6L, idToken, pendingRequest.userId);
                ConnectLog.log("connectById:", connectedById);
                SignInProvider signInProvider = pendingRequest.owner;
                // Progress is dismissed before the result is checked, so it closes on both
                // outcomes; the fallback below shows it again.
                signInProvider.dismissProgress(signInProvider.getActivity());
                if (connectedById) {
                    pendingRequest.owner.getActivity().runOnUiThread(new LoginSuccessTask(pendingRequest));
                    return;
                }
            }
        }
        // Reached when is_web is true, the id token is empty, or connectById returned false; the
        // code may be null and is passed as is.
        String serverAuthCode = SignInProvider.HuaweiSignIn.getPrefs(pendingRequest.owner).getString("server_auth_code", null);
        ConnectLog.log("saved server auth token: ", serverAuthCode != null);
        pendingRequest.owner.showProgress();
        pendingRequest.owner.host.connectByXchangeCode(6L, serverAuthCode, isWeb, new XchangeErrorHandler(pendingRequest), pendingRequest.userId);
    }
}
