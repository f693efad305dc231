/*
 * Forwards the error code of a finished remote call to an ApiExecutionListener, and does nothing
 * when no listener was given.
 */
package connect.login;

import app.connect.remote.ErrorCallback;
import app.connect.remote.Result;

import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.connect.common.util.ApiExecutionListener;

public class ApiExecutionCallback implements ErrorCallback {

    public final ApiExecutionListener listener;

    public ApiExecutionCallback(final ConnectClientManager.EmptyLoginListener emptyLoginListener, final ApiExecutionListener next) {
        this.listener = next;
    }

    @Override
    public void handleError(ApiException exception, boolean cancelled) {
        if (listener != null) {
            listener.onExecuted(Result.errorCodeOf(exception));
        }
    }
}
