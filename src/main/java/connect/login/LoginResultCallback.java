/*
 * Turns a finished remote call into SuccessListener calls: a null exception means success, and
 * anything else goes to onError.
 */
package connect.login;

import app.connect.remote.ErrorCallback;

import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;

public class LoginResultCallback implements ErrorCallback {

    public final ILogin.Callbacks.SuccessListener callback;

    public LoginResultCallback(final ConnectClientManager clientMgr, final ILogin.Callbacks.SuccessListener callback) {
        this.callback = callback;
    }

    @Override
    public void handleError(ApiException exception, boolean cancelled) {
        if (exception == null)
            callback.onSuccess();
        else {
            // Rewraps the failure as a new ApiException carrying only its error code, so the
            // listener sees that code rather than the original exception object.
            exception = new ApiException(exception.getApiErrorCode());
            callback.onError(exception);
        }
    }
}
