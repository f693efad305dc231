/*
 * Full-screen dialog that hosts a WebView for Apple sign-in. It loads the given url with
 * JavaScript enabled and hands URL handling to AppleSignInWebViewClient, which reports a code and
 * user, or a failure. The constructor wraps the caller's callback so that either outcome dismisses
 * the dialog, then forwards the result, then clears the field. onCreate reads that wrapper when
 * building the web client, so the wrapper must be in place before onCreate runs. A chrome client
 * logs page console messages and shows a progress bar while loading is below 100 percent.
 */
package account.settings.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;

import app.share.picker.ViewUtils;
import app.logging.Logger2;
import app.share.FullscreenDialog;

public class AppleSignInDialog extends FullscreenDialog {

    public String url;
    public String redirectUrl;
    public AuthCallback authCallback;

    public AppleSignInDialog(Context context, @NonNull String url, String redirectUrl, AuthCallback callback) {
        super(context, 0, com.fenlerel.filemano.R.layout.msoffice_fullscreen_dialog, false);
        this.url = url;
        this.redirectUrl = redirectUrl;
        this.authCallback = callback;
        // The wrapper captures the callback parameter rather than the field, so forwarding still
        // works after the field is set to null.
        this.authCallback = new AuthCallback() {
            @Override
            public void onSuccess(String code, String user) {
                AppleSignInDialog.this.dismiss();
                callback.onSuccess(code, user);
                // Clearing the field drops the dialog's reference; the web client keeps its own
                // reference to the wrapper.
                AppleSignInDialog.this.authCallback = null;
            }

            @Override
            public void onFailure(Exception e) {
                AppleSignInDialog.this.dismiss();
                callback.onFailure(e);
                AppleSignInDialog.this.authCallback = null;
            }
        };

        // Dismissal also happens through back press and outside touches, enabled just below, so
        // this listener covers those paths as well as the wrapper's dismiss calls.
        this.setOnDismissListener(new CancelOnDismissListener(this));
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        View toolbar = this.findViewById(R.id.toolbar_layout);
        if (toolbar != null) {
            // With the toolbar gone, the content fills the whole dialog.
            toolbar.setVisibility(View.GONE);
        }

        // The sign-in layout supplies the WebView and progress bar that onCreate looks up.
        this.setContentView(R.layout.apple_signin_dialog);
        // The content container is stretched to match the parent in both dimensions.
        this.contentContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        WebView webview = (WebView) this.findViewById(R.id.web_view_apple);
        final View progressBar = this.findViewById(R.id.apple_webview_progress_bar);
        if (webview != null) {
            WebSettings setting = webview.getSettings();
            setting.setUserAgentString(setting.getUserAgentString());
            setting.setJavaScriptEnabled(true);
            setting.setJavaScriptCanOpenWindowsAutomatically(true);
            // The wrapped callback is passed, so results from the page dismiss this dialog before
            // they reach the caller.
            webview.setWebViewClient(new AppleSignInWebViewClient(this.authCallback, this.redirectUrl));
            webview.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onConsoleMessage(ConsoleMessage message) {
                    Logger2
                            .log(4, "AppleWebView", new StringBuilder("Log.")
                                    .append(String.valueOf(message.messageLevel())).append(" ")
                                    .append(message.message()).append(" -- From line ")
                                    .append(message.lineNumber())
                                    .append(" of ")
                                    .append(message.sourceId()).toString());
                    // Returning true marks the console message as handled once it has been logged.
                    return true;
                }

                @Override
                public void onProgressChanged(WebView webView, int newProgress) {
                    // Progress runs from 0 to 100; for example, 60 shows the bar and 100 hides it
                    // with GONE.
                    if (newProgress < 100) {
                        ViewUtils.show2(progressBar);
                    } else {
                        ViewUtils.hideGone(progressBar);
                    }
                }
            });
            webview.loadUrl(this.url);
        } else {
            // Without the WebView nothing is loaded and the callback never fires; the problem is
            // only reported through Debug.
            Debug.assertFailed();
        }

    }

    public interface AuthCallback {

        void onSuccess(String code, String user);

        void onFailure(Exception e);
    }
}
