/*
 * Bridges a remote Result to an ApiCallback: on success the value goes to onSuccess, otherwise the
 * Result's error goes to onError, and with a null callback the result is dropped.
 */
package app.connect.api;

import app.connect.remote.Result;
import app.login.ApiCallback;

public class ApiCallCallback implements app.connect.remote.Callback {
    public final ApiCallback callback;

    public ApiCallCallback(ApiCall apiCall, ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void onResult(Result result) {
        if (callback == null) {
            return;
        }
        if (result.isSuccess()) {
            callback.onSuccess(result.value);
        } else {
            callback.onError(result.error);
        }
    }
}
