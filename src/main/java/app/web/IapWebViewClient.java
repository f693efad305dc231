/*
 * WebViewClient that forwards page starts, finishes, errors and URL overrides to a
 * WebEventListener, substituting the no-op emptyListener when none is given. The legacy and newer
 * error callbacks and the HTTP and SSL error hooks all funnel into onLoadError, each deriving its
 * code differently. Below API 21, https requests are fetched through the client's own OkHttpClient
 * with 30-second timeouts and handed back to the WebView as a stream; otherwise the WebView loads
 * them itself. URL overrides ask the listener first and fall back to the default behavior.
 */
package app.web;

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

import androidx.annotation.Nullable;

import com.fenlerel.util.net.Tls12SocketFactory;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A web viewer client that displays the web view everywhere and does not demand
 * browser apps like Chrome in order to view web pages (including hosted web sites)
 */
public class IapWebViewClient extends WebViewClient {

    /**
     * This listener is responsible for the client callbacks:
     * onLoadFinished, onLoadStarted, onLoadError.
     */
    public interface WebEventListener {
        void onLoadStarted();
        void onLoadStartedUrl(String url);
        /**
         * errorCode carries WebView error codes, HTTP status codes, or the -1, -11 and -100 values
         * set in this package.
         */
        void onLoadError(int errorCode, String description, String failingUrl);
        void onLoadFinished(String url);
        /**
         * Return true to take over the URL; the client then tells the WebView not to load it.
         */
        boolean shouldOverrideUrl(WebView view, String url);
    }

    /**
     * Set to emptyListener when null is passed, so it is non-null after construction.
     */
    public WebEventListener listener;
    /**
     * Used only by shouldInterceptRequest below API 21.
     */
    public OkHttpClient httpClient;

    public IapWebViewClient(@Nullable WebEventListener listener) {
        super();
        httpClient = Tls12SocketFactory.enableTls12OnPreLollipop(new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS))
                .build();

        this.listener = listener;
        if (listener == null) {
            this.listener = emptyListener;
        }
    }



    @Override
    public void onPageFinished(WebView view, String url) {
        listener.onLoadFinished(url);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Two notifications per start: first without the URL, then with it.
        listener.onLoadStarted();
        listener.onLoadStartedUrl(url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        listener.onLoadError(errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // The defaults -1 and null remain when errorResponse is null or the API is below 21, and
        // url stays null if reading the request throws.
        int code = -1;
        String message = null;
        String url = null;
        if (errorResponse != null && Build.VERSION.SDK_INT >= 21) {
            code = errorResponse.getStatusCode();
            message = errorResponse.getReasonPhrase();
        }

        try {
            if (Build.VERSION.SDK_INT >= 21) {
                url = request.getUrl().toString();
            }
        } catch (Exception e) {};

        listener.onLoadError(code, message, url);

        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Reported with code -11 before super, whose WebViewClient default cancels the load.
        listener.onLoadError(-11, "SSL error", error.getUrl());
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Matched as a substring of the whole URL.
        boolean isSslRequest = url.contains("https");

        if (Build.VERSION.SDK_INT<21 && isSslRequest) {
            URL urll = null;
            try {
                urll = new URL(url);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // A URL that java.net.URL cannot parse falls back to the WebView's own loading.
            if (urll == null) {
                return super.shouldInterceptRequest(view, url);
            }

            Request request = new Request.Builder().url(url).build();

            Response response = null;
            try {
                // Synchronous call; WebView invokes this hook off the main thread.
                response = httpClient.newCall(request).execute();
                final MediaType contentType = response.body().contentType();
                // Example: a Content-Type of text/html; charset=utf-8 gives mime text/html and
                // encoding UTF-8; with no charset the encoding is an empty string.
                String mime = contentType.type() + "/" + contentType.subtype();
                String encoding = (response.body().contentType().charset() != null && !response.body().contentType().charset().toString().isEmpty()) ? response.body().contentType().charset().name() : "";
                // The body stream is handed to the WebView, so the response is left open on
                // success.
                return new WebResourceResponse(
                        mime,
                        encoding,
                        response.body().byteStream()
                );
            } catch (Throwable e) {
                e.printStackTrace();
                // Any failure, including a missing body or content type, closes the response and
                // falls through to default loading.
                if (response != null) {
                    response.close();
                }
            }
        }

        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The listener gets the first say; true from it stops the WebView from loading the URL.
        if (listener.shouldOverrideUrl(view, url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /***
     * Error callback used on Android 6 and later.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        final CharSequence description = error.getDescription();
        // cache misses are not reported as load errors
        if(ERR_CACHE_MISS.contentEquals(description)){
            return;
        }
        // url stays null when the request or its URL is missing.
        String url = null;
        if(request != null && request.getUrl() != null) {
            url = request.getUrl().toString();
        }
        listener.onLoadError(error.getErrorCode(), error.getDescription().toString(), url);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Same override rule as the string variant, applied to the request's URL.
        if (listener.shouldOverrideUrl(view, request.getUrl().toString())) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    // Listener that ignores all events
    public final static WebEventListener emptyListener = new WebEventListener() {
        @Override
        public boolean shouldOverrideUrl(WebView view, String url) {
            // Returning false leaves every URL to the WebView's default handling.
            return false;
        }
        @Override
        public void onLoadStarted() {

        }
        @Override
        public void onLoadStartedUrl(final String url) {

        }
        @Override
        public void onLoadError(int code, String message, String url) {
        }
        @Override
        public void onLoadFinished(String url) {

        }
    };

    /**
     * Compared against the error description text, not the error code.
     */
    private static final String ERR_CACHE_MISS = "net::ERR_CACHE_MISS";
}
