/*
 * Logs in from saved preferences. Unless is_web is saved as true, it tries the saved id token
 * through connectById and, on success, posts LoginSuccessRunnable to the activity's UI thread.
 * Otherwise it hands the saved server auth code to the request's own connectByXchangeCode.
 */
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
        boolean isWeb = SignInProvider.GoogleSignIn2.getPrefs(pendingRequest.owner).getBoolean("is_web", false);
        if (!isWeb) {
            // Progress is shown before the token is read, so it covers the whole id-token attempt.
            pendingRequest.owner.showProgress();
            String idToken = SignInProvider.GoogleSignIn2.getPrefs(pendingRequest.owner).getString("id_token", null);
            ConnectLog.log("saved id token: ", idToken != null);
            ConnectLog.log("will try to connect by id token");
            // There is no emptiness check here, so a null id token still goes to connectById.
            boolean connectedById = pendingRequest.owner.host.connectById(3L, idToken, pendingRequest.userId);
            ConnectLog.log("connectById:", connectedById);
            SignInProvider signInProvider = pendingRequest.owner;
            // Progress closes whether or not connectById succeeded.
            signInProvider.dismissProgress(signInProvider.getActivity());
            if (connectedById) {
                pendingRequest.owner.getActivity().runOnUiThread(new LoginSuccessRunnable(pendingRequest));
                return;
            }
        }
        // Reached when is_web is true or connectById returned false; the code is null if none was
        // saved.
        String serverAuthCode = SignInProvider.GoogleSignIn2.getPrefs(pendingRequest.owner).getString("server_auth_code", null);
        ConnectLog.log("saved server auth token: ", serverAuthCode != null);
        pendingRequest.connectByXchangeCode(serverAuthCode, isWeb);
    }
}
