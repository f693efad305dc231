/*
 * Sends a blocking form-encoded POST with OkHttp and parses the reply body as JSON. postForm
 * encodes params into the body and adds the given headers to the request. It then waits on the
 * shared client, copies the response headers into the caller's map and returns the body as a
 * JSONObject. The headers are copied before the JSON is parsed, so they are already in the
 * caller's map when parsing throws. RemoteApi.executeSync takes this path for one method name
 * instead of Volley.
 */
package app.connect.remote;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.fenlerel.connect.client.utils.ConnectLog;

public class HttpTransport {
    public static final MediaType formType;
    /**
     * Built once in the static block with a 30-second read timeout and reused by each postForm
     * call.
     */
    public static OkHttpClient client;

    static {
        MediaType.parse("application/json; charset=utf-8");
        formType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
        client = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).build();
    }

    public static JSONObject postForm(String endpoint, Map<String, String> params, Map<String, String> headers, Map<String, String> responseHeaders) throws IOException, JSONException {
        StringBuilder sb = new StringBuilder();
        try {
            // Each pair ends with '&', leaving a trailing one. A null value makes URLEncoder
            // throw, caught below and rethrown as an IOException, so nothing is posted; empty
            // params give an empty body.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(URLEncoder.encode(entry.getKey(), "utf-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                sb.append('&');
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        RequestBody requestBody = null;
        try {
            requestBody = RequestBody.create(formType, sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // In RemoteApi these headers are the common params, so app, language, tokens and version
        // travel as HTTP headers while command arguments go in the body.
        Request.Builder requestBuilder = new Request.Builder().url(endpoint).post(requestBody);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            requestBuilder.addHeader(header.getKey(), header.getValue());
        }
        Request request = requestBuilder.build();
        ConnectLog.log("OkHttp calling", endpoint);
        // execute() blocks the calling thread until a response arrives, and network failures come
        // out as IOException.
        Response response = client.newCall(request).execute();
        String resultJSON;
        try {
            resultJSON = response.body().string();
            ConnectLog.log("OkHttp response", resultJSON);
            Headers httpHeaders = response.headers();
            int headersNum = httpHeaders.size();
            // put overwrites, so repeated header names keep only their last value: two Set-Cookie
            // lines leave just the second.
            for (int i = 0; i < headersNum; i++) {
                String name = httpHeaders.name(i);
                String value = httpHeaders.value(i);
                if (name != null) {
                    responseHeaders.put(name, value);
                }
            }
        } catch (Throwable th) {
            // On failure the response is closed before the error is rethrown, and a failing close
            // is attached as suppressed.
            try {
                throw th;
            } finally {
                if (response != null) {
                    try {
                        response.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
            }
        }
        response.close();
        // The body was read into a string before close, so parsing still works here, and a
        // non-JSON body throws JSONException to the caller.
        return new JSONObject(resultJSON);
    }
}
