/*
 * Takes a Volley request failure, wraps it in an ErrorResponseTask and gives it to
 * VolleyCall.post, which either posts it to the main handler or holds it in the blocker.
 */
package app.connect.remote;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class VolleyErrorListener implements Response.ErrorListener {
    public final RemoteApi.VolleyCall call;
    public final Callback callback;

    public VolleyErrorListener(RemoteApi.VolleyCall call, Callback callback) {
        this.call = call;
        this.callback = callback;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        RemoteApi.VolleyCall volleyCall = this.call;
        volleyCall.post(new ErrorResponseTask(volleyError, this.callback));
    }
}
