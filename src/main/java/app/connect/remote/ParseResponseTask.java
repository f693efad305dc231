/*
 * Scheduled through VolleyCall.post to turn a successful Volley JSON reply into a Result with
 * parseResponse and hand it to the callback, attaching the response headers collected for that
 * request.
 */
package app.connect.remote;

import java.util.Map;

import org.json.JSONObject;

public final class ParseResponseTask implements Runnable {
    public final RemoteApi.VolleyCall call;
    public final Callback callback;
    public final JSONObject response;
    public final Map headers;

    public ParseResponseTask(RemoteApi.VolleyCall call, Callback callback, JSONObject response, Map headers) {
        this.call = call;
        this.callback = callback;
        this.response = response;
        this.headers = headers;
    }

    @Override // java.lang.Runnable
    public final void run() {
        RemoteApi.VolleyCall volleyCall = this.call;
        // The callback's isCancelled() value is what parseResponse receives as
        // showNotificationForError, and it ends up as the show_ui_error extra of any API_ERROR
        // broadcast.
        this.callback.onResult(volleyCall.parseResponse(this.response, this.headers, this.callback.isCancelled()));
    }
}
