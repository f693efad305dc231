/*
 * Takes a successful Volley reply and uses VolleyCall.post to schedule a ParseResponseTask with
 * the shared response-header map, so parsing happens later on the main handler or once the blocker
 * releases it.
 */
package app.connect.remote;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

public final class VolleyResponseListener implements Response.Listener {
    public final RemoteApi.VolleyCall call;
    public final Callback callback;
    public final Map headers;

    public VolleyResponseListener(RemoteApi.VolleyCall call, Callback callback, Map map) {
        this.call = call;
        this.callback = callback;
        this.headers = map;
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(Object response) {
        RemoteApi.VolleyCall volleyCall = this.call;
        // Under the raw listener type the response arrives as Object, but it is the JSONObject
        // built by VolleyRequest.parseNetworkResponse.
        volleyCall.post(new ParseResponseTask(volleyCall, this.callback, (JSONObject) response, this.headers));
    }
}
