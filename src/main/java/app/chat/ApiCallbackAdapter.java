/*
 * Bridges an ApiCallback to a ShareCallback.Listener. A success is reported to the listener with
 * no payload, and an error goes to onFailed.
 */
package app.chat;

import androidx.annotation.NonNull;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.office.util.NoInternetException;

import app.login.ApiCallback;
import app.share.callback.ShareCallback;

public final class ApiCallbackAdapter implements ApiCallback {
    public final ShareCallback.Listener listener;

    public ApiCallbackAdapter(ShareCallback.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object result) {
        // The result must be a String or null, because any other type makes this cast throw
        // ClassCastException before the listener is called.
        String uri = (String) result;
        listener.onSuccess(null);
    }

    @Override
    public void onError(@NonNull ApiException e) {
        // a client-side error is reported as a missing connection
        listener.onFailed(e.getApiErrorCode() == ApiErrorCode.clientError ? new NoInternetException() : e);
    }
}
