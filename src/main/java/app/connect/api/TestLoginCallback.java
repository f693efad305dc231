/*
 * Error callback that, when no account is signed in and a testLogin property is set, signs in with
 * credentials taken from that property.
 */
package app.connect.api;

import connect.login.ConnectManager;
import android.text.TextUtils;

import connect.login.ConnectConfig;
import app.connect.remote.ErrorCallback;

import com.fenlerel.connect.common.io.ApiException;

public final class TestLoginCallback implements ErrorCallback {
    public final ConnectManager owner;

    @Override
    public final void handleError(ApiException e, boolean noInternetConnection) {
        ConnectManager connectManager = this.owner;
        if (!connectManager.isSignedIn()) {
            String property = ConnectConfig.getProperty("testLogin", null);
            if (!TextUtils.isEmpty(property)) {
                // The value is split at the first char with code 47: the text before it is the
                // login, and everything after it, later separators included, is the password.
                int idx = property.indexOf(47);
                String login = property.substring(0, idx);
                String pass = property.substring(idx + 1);
                // A failed sign-in closes all login dialogs through DismissDialogsCallback.
                connectManager.signIn(login, pass, new DismissDialogsCallback(connectManager), null);
            }
        }
    }

    public TestLoginCallback(ConnectManager owner) {
        this.owner = owner;
    }
}
