/*
 * Reports the outcome of a subscription call to a SuccessListener. Success clears the bulk
 * features cache and then calls onSuccess. Failure forwards the call's error, or
 * applicationNotFound when the result carries none.
 */
package connect.login;

import app.connect.remote.Result;
import app.connect.remote.ResultCallback;

import com.fenlerel.connect.common.api.Subscriptions;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;
import com.fenlerel.monetization.MonetizationUtils;

public class SubscriptionCallback implements ResultCallback<Subscriptions.SubscriptionResult> {

    public final ILogin.Callbacks.SuccessListener callback;
    public final ConnectClientManager owner;

    public SubscriptionCallback(final ConnectClientManager clientMgr, final ILogin.Callbacks.SuccessListener callback) {
        this.owner = clientMgr;
        this.callback = callback;
    }

    @Override
    public void deliverResult(Result<Subscriptions.SubscriptionResult> result) {
        if (result.isSuccess()) {
            // Cleared before onSuccess, so the listener runs after the cached feature data is
            // gone.
            MonetizationUtils.clearBulkFeaturesCache();
            callback.onSuccess();
        } else {
            ApiException exception = result.error;
            // A failed result without an exception still yields an error, coded
            // applicationNotFound.
            if (exception != null)
                callback.onError(exception);
            else
                callback.onError(new ApiException(ApiErrorCode.applicationNotFound));
        }
    }

    @Override
    public boolean isCanceled() {
        return false;
    }
}
