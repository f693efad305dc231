/*
 * Turns calls on @Command-annotated interface methods into HTTP POSTs to one server URL.
 * createService hands out a cached dynamic proxy whose handler only records the invoked method and
 * arguments in a thread-local. The caller then calls newCall on the same thread, which builds a
 * VolleyCall from that record and the shared common parameters. A VolleyCall runs asynchronously
 * through the Volley queue, with results routed through post(), or synchronously through a
 * RequestFuture or HttpTransport. parseResponse turns JSON into a Result and broadcasts
 * session-related API errors.
 */
package app.connect.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.CommandClient;

import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.connect.client.utils.ConnectLog;
import app.core2.BaseApplication;
import app.helpers.AppHelpers;
import app.tasks.BgThread;
import app.tasks.PendingRunnables;
import app.volley.VolleyRequests;
import connect.login.ApiErrorReceiver;
import connect.login.ConnectConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteApi {
    /**
     * Set only when config overrides exist and logging is on. Responses for methods flagged
     * block-<name> are then held in it, and each "unblock" broadcast calls release().
     */
    @Nullable
    public static PendingRunnables blocker;
    /**
     * Written by the proxy handler and read by newVolleyCall, so newCall must run on the thread
     * that invoked the proxy. Nothing here clears it, so a later newCall without a fresh proxy
     * call reuses the previous method and arguments.
     */
    public final ThreadLocal<MethodInvocation> invocation = new ThreadLocal<>();
    /**
     * Sent as HTTP headers on every request rather than as body fields, and passed by reference to
     * each call.
     */
    public Map<String, String> commonParams;
    /**
     * One proxy per service interface, read and written only inside synchronized createService.
     */
    public Map<Class, Object> proxies = new HashMap();
    public String url;

    // Records the invoked @Command method so that the next newCall() can build its request.
    public class CommandInterceptor implements InvocationHandler {
        public CommandInterceptor() {
        }

        @Override // java.lang.reflect.InvocationHandler
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Methods without @Command leave the previously recorded invocation in place.
            Annotation annotation = method.getAnnotation(Command.class);
            if (annotation != null) {
                RemoteApi.this.invocation.set(new MethodInvocation(method, args));
            }
            // The proxy's return value is only a token that callers pass to newCall, which ignores
            // it.
            return null;
        }
    }

    public static class MethodInvocation {
        public Object[] args;
        public Method method;

        public MethodInvocation(Method method, Object[] args) {
            this.method = method;
            this.args = args;
        }
    }

    static {
        // Without a blocker, post() always goes straight to the main handler.
        if (ConnectConfig.hasOverrides && BaseApplication.isLogsEnabled()) {
            blocker = new PendingRunnables();
            BaseApplication.registerReceiverSafely(new BroadcastReceiver() {
                @Override // android.content.BroadcastReceiver
                public void onReceive(Context context, Intent intent) {
                    RemoteApi.blocker.release();
                }
            }, new IntentFilter("unblock"));
        } else {
            blocker = null;
        }
    }

    public RemoteApi(String domain, String appId, String token, @Nullable String language, String account, String databaseToken) {
        this.url = domain;
        String version = String.valueOf(DialogUtils.getVersionCode());
        if (language == null) {
            language = DialogUtils.getLanguage();
        }
        this.commonParams = new HashMap();
        this.commonParams.put("app", appId);
        this.commonParams.put("lang", language);
        this.commonParams.put("pushtkn", token);
        this.commonParams.put("account", account);
        this.commonParams.put("tkn", databaseToken);
        this.commonParams.put("clv", version);
        this.commonParams.put("gdpr", "true");
        // The push token is asserted non-empty only after every parameter, including that token,
        // has been stored.
        Debug.checkFatal(!TextUtils.isEmpty(token));
    }

    /**
     * Holds what one request needs: the target URL, the common params map, which is sent as
     * headers, and the recorded method and arguments.
     */
    public abstract class MethodCall<T> extends RemoteCall<T> {
        public Object[] args;
        public String endpoint;
        public java.lang.reflect.Method method;
        public Map<String, String> params;

        public MethodCall(String endpoint2, Map<String, String> params2, java.lang.reflect.Method method2, Object[] args2) {
            this.endpoint = endpoint2;
            this.params = params2;
            this.method = method2;
            this.args = args2;
        }
    }

    /**
     * Synchronization keeps two threads from creating two proxies for one interface. Every proxy
     * gets its own CommandInterceptor, but they all write to this RemoteApi's thread-local.
     */
    public synchronized <P> P createService(Class<P> descriptor) {
        P result;
        Object proxy = this.proxies.get(descriptor);
        if (proxy == null) {
            proxy = Proxy.newProxyInstance(descriptor.getClassLoader(), new Class[]{descriptor}, new CommandInterceptor());
            this.proxies.put(descriptor, proxy);
        }
        result = (P) proxy;
        return result;
    }

    /**
     * The argument is ignored. For example, service.find(a, b) records find with [a, b], and
     * newCall(its null result) returns a VolleyCall for find(a, b) to the base url with
     * cancelPending false.
     */
    public <T> RemoteCall<T> newCall(T callback) {
        return newVolleyCall(this.url, false);
    }

    // The same two operations under the names other callers use.
    public <P> P getApi(Class<P> descriptor) { return createService(descriptor); }
    public <P> P get(Class<P> descriptor) { return createService(descriptor); }
    public <P> P create(Class<P> descriptor) { return createService(descriptor); }
    public <P> P forClass(Class<P> descriptor) { return createService(descriptor); }
    public <P> P api(Class<P> descriptor) { return createService(descriptor); }
    public <T> RemoteCall<T> call(T proxyResult) { return newCall(proxyResult); }
    public <T> RemoteCall<T> wrap(T proxyResult) { return newCall(proxyResult); }
    public <T> RemoteCall<T> wrapCall(T proxyResult) { return newCall(proxyResult); }
    public <T> RemoteCall<T> createCall(T proxyResult) { return newCall(proxyResult); }

    public final RemoteCall newVolleyCall(String endpoint, boolean cancelPending) {
        // Reads the thread-local twice, and if this thread has made no @Command call yet, get()
        // returns null and this throws NullPointerException.
        return new VolleyCall(endpoint, this.commonParams, this.invocation.get().method, this.invocation.get().args, cancelPending);
    }

    /**
     * With cancelPending true, enqueue cancels every queued request tagged with the same method
     * name before adding the new one.
     */
    public class VolleyCall<T> extends MethodCall<T> {
        public boolean cancelPending;

        public VolleyCall(String endpoint, Map<String, String> headers, java.lang.reflect.Method method, Object[] methodArgs, boolean cancelPending2) {
            super(endpoint, headers, method, methodArgs);
            this.cancelPending = cancelPending2;
        }

        @Override // app.connect.remote.RemoteCall
        public void execute(Callback<T> callback) {
            // Without a blocker, the pending step and the request setup run on the caller's
            // thread. With one, both run on a BgThread, pending first.
            if (RemoteApi.blocker == null) {
                if (pending != null) pending.run();
                sendAsync(callback);
            } else {
                new BgThread() {
                    @Override // app.tasks.BgThread
                    public void runBody() {
                        Runnable runnable = VolleyCall.this.pending;
                        if (runnable != null) {
                            runnable.run();
                        }
                        VolleyCall.this.sendAsync(callback);
                    }
                }.start();
            }
        }

        @Override // app.connect.remote.RemoteCall
        public Result<T> executeSync(boolean showNotificationForError) {
            try {
                ConnectLog.log("executing method", this.method);
                // Filled with the response headers by whichever transport runs, then attached to
                // the Result as extras.
                Map<String, String> headers = new Hashtable<>();
                CommandClient.Request requestBody = CommandClient.buildRequestEntity(this.method, this.args);
                // Only this method name, compared ignoring case, goes through OkHttp's
                // HttpTransport. It gets the same split as VolleyRequest: common params as headers
                // and command parameters as the form body.
                if (this.method.getName().equalsIgnoreCase("searchWithNativesQuick")) {
                    return parseResponse(HttpTransport.postForm(this.endpoint, requestBody.getParameters(), this.params, headers), headers, showNotificationForError);
                }
                // The future serves as both success and error listener. Its get() has no timeout,
                // so the wait ends only through the request's own 30-second timeout.
                RequestFuture<JSONObject> future = RequestFuture.newFuture();
                VolleyRequest request = new VolleyRequest(this.endpoint, requestBody, future, future, headers);
                request.setTag(this.method.getName());
                enqueue(request);
                return parseResponse(future.get(), headers, showNotificationForError);
            } catch (Throwable th) {
                ConnectLog.log("error remote method", th);
                Throwable cause = th;
                // A Volley timeout arrives as an ExecutionException around a TimeoutError and
                // becomes an IOException around that TimeoutError. Other exceptions are kept as
                // they are.
                if ((cause instanceof ExecutionException) && (cause.getCause() instanceof TimeoutError)) {
                    cause = new IOException(cause.getCause());
                }
                return new Result<>(null, new ApiException(ApiErrorCode.clientError, cause), false);
            }
        }

        /**
         * Tags are method names on a shared queue, so cancelAll drops pending requests for the
         * same method from any VolleyCall, not only this one's.
         */
        public final void enqueue(VolleyRequest request) {
            RequestQueue requestQueue = VolleyRequests.getInstance().getRequestQueue();
            if (this.cancelPending) {
                requestQueue.cancelAll(request.getTag());
            }
            requestQueue.add(request);
        }

        /**
         * One Hashtable is shared by the request, which fills it with response headers, and the
         * response listener, which passes it on as the Result's extras.
         */
        public final void sendAsync(Callback<T> callback) {
            try {
                Hashtable hashtable = new Hashtable();
                ConnectLog.log("executing method", this.method);
                CommandClient.Request requestBody = CommandClient.buildRequestEntity(this.method, this.args);
                VolleyRequest request = new VolleyRequest(this.endpoint, requestBody, new VolleyResponseListener(this, callback, hashtable), new VolleyErrorListener(this, callback), hashtable);
                request.setTag(this.method.getName());
                enqueue(request);
            } catch (Throwable th) {
                Debug.logException(th);
                ConnectLog.log("error remote method", th);
                callback.onResult(new Result<>(null, new ApiException(ApiErrorCode.clientError, th), false));
            }
        }

        /**
         * A runnable is held instead of posted only when a blocker exists and the config key
         * "block-" plus the method name is true, for example block-find for a method named find.
         */
        public final void post(Runnable runnable) {
            PendingRunnables pendingRunnables = RemoteApi.blocker;
            if (pendingRunnables == null || !ConnectConfig.getBoolean(AppHelpers.newBuilder("block-").append(this.method.getName()).toString())) {
                BaseApplication.mainHandler.post(runnable);
                return;
            }
            synchronized (pendingRunnables) {
                RemoteApi.blocker.pending.add(runnable);
            }
        }

        /**
         * Never throws. Success and API-error results carry the response headers as extras, while
         * any other failure gets the empty map the Result constructor creates.
         */
        public final Result<T> parseResponse(JSONObject response, Map<String, String> headers, boolean showNotificationForError) {
            boolean handled = false;
            try {
                ConnectLog.log("Volley response: ", response.toString());
                // The cast to T goes unchecked under erasure, so a wrong type surfaces only where
                // the caller uses the value. An ApiException thrown here is sorted by code below.
                T result = (T) CommandClient.resolveBody(response, this.method);
                ConnectLog.log("http execute done", result);
                Result<T> r = new Result<>(result);
                r.extras = headers;
                return r;
            } catch (ApiException e) {
                ConnectLog.log("http execute done", "failed", e, e.getApiErrorCode());
                ApiErrorCode code = e.getApiErrorCode();
                // For these seven session and account codes, an API_ERROR broadcast carries the
                // code and the UI flag, and the result is marked handled. Any other code returns
                // handled=false with no broadcast.
                ApiErrorCode[] apiErrorCodeArr = new ApiErrorCode[7];
                apiErrorCodeArr[0] = ApiErrorCode.tokenNotFound;
                apiErrorCodeArr[1] = ApiErrorCode.refreshTokenFailed;
                apiErrorCodeArr[2] = ApiErrorCode.appAccountNotFound;
                apiErrorCodeArr[3] = ApiErrorCode.refreshTokenNotFound;
                apiErrorCodeArr[4] = ApiErrorCode.couldNotRefreshToken;
                apiErrorCodeArr[5] = ApiErrorCode.accountNotFound;
                apiErrorCodeArr[6] = ApiErrorCode.wrongValidationCode;
                if (code.in(apiErrorCodeArr)) {
                    int flags = ApiErrorReceiver.DEFAULT_FLAG;
                    Intent intent = new Intent();
                    intent.putExtra("api_error_code", code);
                    intent.putExtra("show_ui_error", showNotificationForError);
                    // accountNotFound is the only code that also adds should_prefil_account=false
                    // to the broadcast.
                    if (ApiErrorCode.accountNotFound == code) {
                        intent.putExtra("should_prefil_account", false);
                    }
                    BroadcastHelper.broadcast(BroadcastHelper.Type.API_ERROR, intent);
                    handled = true;
                }
                Result<T> errorResult = new Result<>(null, e, handled);
                errorResult.extras = headers;
                return errorResult;
            } catch (Throwable th) {
                ConnectLog.log("error remote method", th);
                return new Result<>(null, new ApiException(ApiErrorCode.clientError, th), false);
            }
        }

        /**
         * Volley POST request: common params are headers, command arguments are
         * the form body.
         */
        public class VolleyRequest extends Request<JSONObject> {
            public CommandClient.Request commandRequest;
            public final Response.Listener<JSONObject> listener;
            /**
             * The map that parseNetworkResponse fills is the same instance that ends up as the
             * Result's extras.
             */
            public Map<String, String> responseHeaders;

            public VolleyRequest(String baseUrl, CommandClient.Request commandRequest, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener, Map<String, String> responseHeaders) {
                super(Request.Method.POST, baseUrl, errorListener);
                this.commandRequest = commandRequest;
                this.listener = successListener;
                this.responseHeaders = responseHeaders;
                // A 30-second timeout with zero retries, so Volley never resends the POST, and the
                // backoff multiplier of 1 has no effect.
                setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
            }

            @Override // com.android.volley.Request
            public void cancel() {
                super.cancel();
                ConnectLog.log("Cancel request:", this);
            }

            @Override // com.android.volley.Request
            public void deliverResponse(JSONObject response) {
                this.listener.onResponse(response);
            }

            @Override // com.android.volley.Request
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns the shared common params map itself, so the same map backs the headers
                // of every request.
                return VolleyCall.this.params;
            }

            @Override // com.android.volley.Request
            public Map<String, String> getParams() throws AuthFailureError {
                // Volley's default body encoding form-encodes this map, which makes the command
                // parameters the POST body.
                return this.commandRequest.getParameters();
            }

            @Override // com.android.volley.Request
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    this.responseHeaders.putAll(response.headers);
                    return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }
        }
    }
}
