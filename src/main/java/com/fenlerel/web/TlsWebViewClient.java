/*
 * Routes WebView page, error and navigation callbacks to one WebViewListener, and on API 16 to 20
 * fetches https requests itself through an OkHttp client with TLS 1.2 enabled. A null listener is
 * replaced by a no-op one at construction, so callbacks never need null checks. Errors reach the
 * listener as a code plus URL: a platform or HTTP code, -1 when none is known, or -11 for SSL
 * failures.
 */
package com.fenlerel.web;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlerel.util.net.Tls12SocketFactory;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TlsWebViewClient extends WebViewClient {
    public interface WebViewListener {
        public void onError(int errorCode, String url);
        public boolean shouldOverrideUrl(WebView view, String url);
        public void onPageFinished2(String url);
        public void onPageStarted2();
    }

    /**
     * One client per instance, reused for every intercepted request; connect, write and read each
     * time out after 30 seconds.
     */
    private OkHttpClient httpClient = Tls12SocketFactory.enableTls12OnPreLollipop(
            new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)).build();

    /**
     * Shared no-op listener; its shouldOverrideUrl returns false, so navigation is left to the
     * WebView.
     */
    private static final WebViewListener emptyListener = new WebViewListener() {
        @Override
        public final void onError(final int errorCode, final String url) {
        }

        @Override
        public final boolean shouldOverrideUrl(WebView view, String url) {
            return false;
        }

        @Override
        public final void onPageFinished2(final String url) {
        }

        @Override
        public final void onPageStarted2() {
        }
    };

    /**
     * Set to a non-null listener by the constructor.
     */
    protected WebViewListener listener;

    public TlsWebViewClient(WebViewListener webViewListener) {
        listener = webViewListener != null ? webViewListener : emptyListener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        listener.onPageFinished2(url);

        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        listener.onPageStarted2();

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Legacy callback form; the description is dropped and only the code and failing URL are
        // forwarded.
        listener.onError(errorCode, failingUrl);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
        // Request or its URL may be null, giving the listener a null URL; a null error is reported
        // as -1.
        String url = null;
        if (request != null && request.getUrl() != null) {
            url = request.getUrl().toString();
        }
        final String errDescription = error != null ? error.getDescription().toString() : "";
        listener.onError(error == null ? -1 : error.getErrorCode(), url);
    }

    @Override
    public void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse) {
        // These defaults are kept when there is no response or the API is below 21.
        int statusCode = -1;
        String description = "";
        // Handle http errors.
        if (errorResponse != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusCode = errorResponse.getStatusCode();
            description = errorResponse.getReasonPhrase();
        }
        String url = null;
        // A null request throws here and is swallowed, leaving the URL null; below API 21 the URL
        // is never read.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                url = request.getUrl().toString();
        } catch (Exception ex) {

        }
        listener.onError(statusCode, url);

        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The URL comes from the SslError; the base call then cancels the load.
        listener.onError(-11, error.getUrl());
        super.onReceivedSslError(view, handler, error);
    }

    // On API 16-20, https requests are fetched through OkHttp with TLS 1.2 enabled.
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        boolean requestIntercepted = true;
        // Check the conditions for website intercepting.
        requestIntercepted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && url.contains("https");

        // On API 19 an address containing "https" is fetched here; on API 21, or for an address
        // without it, the WebView loads it itself.
        if (requestIntercepted){
            URL parsedUrl = null;
            // Check the website URL.
            try {
                parsedUrl = new URL(url);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // A malformed URL is logged and left to the default loading.
            if (parsedUrl == null){
                return super.shouldInterceptRequest(view, url);
            }

            // Create the request to fetch the intercepted request.
            final Request.Builder requestBuilder = new Request.Builder().url(url);
            final Request request = requestBuilder.build();
            Response response = null;
            // Try to get the intercepted response.
            try {
                // Blocks this callback until the response arrives.
                response = httpClient.newCall(request).execute();
                MediaType m = response.body().contentType();
                // The MIME type is type/subtype and the encoding is the charset name or an empty
                // string; the response stays open because WebView reads its byte stream, and a
                // missing content type throws, falling back below.
                final WebResourceResponse result = new WebResourceResponse(
                        m.type() + "/" + m.subtype(),
                        response.body().contentType().charset() != null
                                && !response.body().contentType().charset().toString().isEmpty() ?
                                response.body().contentType().charset().name() : "",
                        response.body().byteStream());
                return result;
            } catch (Throwable e) {
                e.printStackTrace();
                // Any failure closes a received response and falls through to the default loading.
                if (response != null) {
                    response.close();
                }
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true from the listener stops the WebView from loading the URL.
        if (listener.shouldOverrideUrl(view, request.getUrl().toString()))
            return true;
        return super.shouldOverrideUrlLoading(view, request);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Same rule as the request-based overload, for older APIs.
        if (listener.shouldOverrideUrl(view, url))
            return true;
        return super.shouldOverrideUrlLoading(view, url);
    }

}
