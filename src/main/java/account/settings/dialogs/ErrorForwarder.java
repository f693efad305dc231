/*
 * Adapts a sign-out request's ErrorCallback to SignOutHandler. The exception becomes an error code
 * and is passed to finishSignOut; the handled flag is ignored.
 */
package account.settings.dialogs;

import com.fenlerel.connect.common.io.ApiException;

import com.fenlerel.connect.client.utils.ApiErrors;
import app.connect.remote.ErrorCallback;

public class ErrorForwarder implements ErrorCallback {
    public final SignOutHandler callback;

    public ErrorForwarder(SignOutHandler callback) {
        this.callback = callback;
    }

    @Override
    public void handleError(ApiException result, boolean handled) {
        callback.finishSignOut(ApiErrors.errorCodeOf(result));
    }
}
