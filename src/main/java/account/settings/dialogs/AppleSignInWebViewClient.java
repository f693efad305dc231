/*
 * Intercepts navigation inside the Apple sign-in WebView. Both shouldOverrideUrlLoading variants
 * funnel into handleUrl, which either keeps loading in the same view or ends the flow by reporting
 * through the callback.
 */
package account.settings.dialogs;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AppleSignInWebViewClient extends WebViewClient {

    public AppleSignInDialog.AuthCallback callback;
    public String redirectUrl;

    public AppleSignInWebViewClient(AppleSignInDialog.AuthCallback callback, String redirectUrl) {
        this.callback = callback;
        this.redirectUrl = redirectUrl;
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
        return handleUrl(view, webResourceRequest.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, Uri.parse(url));
    }

    public final boolean handleUrl(WebView view, Uri resourceUri) {
        if (resourceUri == null) {
            return false;
        }
        String url = resourceUri.toString();
        // URLs containing the Apple ID host are loaded in this same WebView and reported as
        // handled, so they stay inside the dialog.
        if (url.contains("appleid.apple.com")) {
            view.loadUrl(resourceUri.toString());
            return true;
        }

        // A match on the redirect URL ends the flow. A present code counts as success even when
        // user is null; a missing code reports failure. Either way the URL itself is not loaded.
        if (url.contains(redirectUrl)) {
            String code = resourceUri.getQueryParameter("code");
            String user = resourceUri.getQueryParameter("user");
            if (code == null) {
                callback.onFailure(new IllegalArgumentException("code not returned"));
                return true;
            }

            callback.onSuccess(code, user);
            return true;
        }
        // Returning false lets the WebView load any other URL normally.
        return false;
    }
}
