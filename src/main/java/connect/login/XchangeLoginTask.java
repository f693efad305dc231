/*
 * Sends the stored Apple server auth code to the exchange endpoint, adding the user's display name
 * and email when they were saved as JSON in the provider's preferences. The request carries the
 * owner's redirect URI. Its result goes to a LoginResultListener tagged "xchange" that hands
 * errors and success to an XchangeErrorCallback for the same pending request. Progress is shown
 * here and dismissed by that callback.
 */
package connect.login;

import android.text.TextUtils;

import com.fenlerel.connect.common.api.Connect;

import com.fenlerel.connect.client.utils.ConnectLog;
import app.connect.remote.RemoteApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class XchangeLoginTask implements Runnable {
    public final SignInProvider.AppleSignIn.PendingRequest owner;

    public XchangeLoginTask(SignInProvider.AppleSignIn.PendingRequest p) {
        owner = p;
    }

    @Override
    public final void run() {
        // Only whether a token exists is logged, never its value; a null token is still sent in
        // the request below.
        String token = SignInProvider.AppleSignIn.getPrefs(owner.owner).getString("server_auth_code", null);
        ConnectLog.log("saved server auth token: ", !TextUtils.isEmpty(token));

        owner.owner.showProgress();

        String serverUser = SignInProvider.AppleSignIn.getPrefs(owner.owner).getString("server_user", null);
        String name = "";
        String email = null;
        // Any JSON error is swallowed, keeping the name built so far; a missing name object throws
        // before the email is read, so email stays null. For example firstName A with lastName B
        // gives "A B", and lastName alone gives "B".
        if (!TextUtils.isEmpty(serverUser)) {
            try {
                JSONObject user = new JSONObject(serverUser);
                JSONObject nameObj = user.getJSONObject("name");
                if (nameObj.has("firstName")) {
                    name = name + nameObj.getString("firstName");
                }
                if (nameObj.has("lastName")) {
                    name = name + (name.length() > 0 ? " " : "") + nameObj.getString("lastName");
                }

                if (user.has("email")) {
                    email = user.getString("email");
                }
            } catch (Throwable e) {
                // ignore
            }
        }

        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("apple_redirect_uri", owner.redirectUri);
        // Empty name and email are left out of the map, while apple_redirect_uri is always put,
        // even when it is null.
        if (!TextUtils.isEmpty(name)) {
            extraParams.put("name", name);
        }
        if (!TextUtils.isEmpty(email)) {
            extraParams.put("email", email);
        }
        ConnectManager host = owner.owner.host;
        XchangeErrorCallback callback = new XchangeErrorCallback(owner);
        String userId = owner.userId;
        try {
            ConnectLog.log("connectByXchangeCode", 5L);
            RemoteApi session = host.getAuthClient();
            session.wrapCall(session.getApi(Connect.class).connectByXchangeCode(5L, token, extraParams))
                    .execute(host.new LoginResultListener("xchange", callback, userId, null));
        } catch (Throwable e) {
            ConnectLog.log("connectByXchangeCode failed", e);
        }
    }
}
