/*
 * Turns a Volley failure into a client-error Result and gives it to the callback when run.
 * VolleyErrorListener builds it, and VolleyCall.post either runs it through the main handler or
 * holds it in the blocker.
 */
package app.connect.remote;

import com.android.volley.VolleyError;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;

public final class ErrorResponseTask implements Runnable {
    public final VolleyError error;
    public final Callback callback;

    public ErrorResponseTask(VolleyError volleyError, Callback callback) {
        this.error = volleyError;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The ApiException wraps the VolleyError's cause rather than the VolleyError itself, and
        // handled stays false because no broadcast is made on this path.
        this.callback.onResult(new Result<>(null, new ApiException(ApiErrorCode.clientError, this.error.getCause()), false));
    }
}
