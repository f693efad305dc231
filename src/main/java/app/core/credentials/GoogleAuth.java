/*
 * Runs Google's OAuth authorization-code flow inside an in-app WebView dialog. startAuthorization
 * builds the consent URL and stores it, with the redirect URI and the caller's callback, under the
 * instance lock. startSignIn must come next: it takes those values once and shows an AuthDialog.
 * The dialog loads the URL with a rewritten user agent. AuthWebViewClient watches navigation for
 * the approval page or redirect URI, pulls the code from the query, and reports either the code or
 * an error through its callback. requestToken then trades the code for a Credential at the
 * endpoint given by tokenUrl, which a configured host can replace.
 */
package app.core.credentials;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.AnyThread;
import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.exceptions.NetworkException;
import com.fenlerel.office.onlineDocs.AccountType;
import com.fenlerel.office.onlineDocs.accounts.BaseTryOpAccount;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import com.fenlerel.office.util.DialogUtils;
import app.share.FullscreenDialog;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeRequestUrl;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeTokenRequest;
import com.google.api.client.googleapis.auth.oauth2.GoogleTokenResponse;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Clock;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoogleAuth {
    /**
     * Shared by the token request in requestToken and by the Credential it builds, so both parse
     * responses with the same factory.
     */
    @NonNull
    public static final GsonFactory JSON_FACTORY = GsonFactory.getDefaultInstance();
    /**
     * One static transport, reused by each token request and handed to each built Credential.
     */
    @NonNull
    public static final NetHttpTransport HTTP_TRANSPORT = new NetHttpTransport();

    /**
     * Handed to every AuthDialog that startSignIn shows; it is created once per GoogleAuth and
     * bound to this object.
     */
    @NonNull
    public final AuthCallback callback = new ForwardingAuthCallback(this);
    /**
     * startAuthorization sets it and startSignIn clears it, so each built consent URL is shown at
     * most once; it is only touched inside synchronized(this).
     */
    @GuardedBy("this")
    @Nullable
    public String authUrl = null;
    /**
     * Holds the redirect URI recorded by startAuthorization; startSignIn reads and clears it
     * together with authUrl.
     */
    @GuardedBy("this")
    @Nullable
    public String state = null;
    /**
     * The caller's callback, recorded by startAuthorization alongside the URL and redirect URI.
     */
    @GuardedBy("this")
    @Nullable
    public AuthCallback pendingCallback = null;

    @AnyThread
    public GoogleAuth() {
    }

    // Exchanges the authorization code for a token and builds a credential from the response.
    @NonNull
    @WorkerThread
    public static Credential requestToken(
            @NonNull String clientId, @NonNull String clientSecret,
            @NonNull Collection<String> scopes,
            @NonNull String code, @NonNull String redirectUri) throws IOException {
        // The request carries the code, the redirect URI used at authorization and the client
        // secret; tokenUrl supplies the endpoint, so a configured host takes the place of
        // Google's.
        final GoogleAuthorizationCodeTokenRequest request = new GoogleAuthorizationCodeTokenRequest(HTTP_TRANSPORT, JSON_FACTORY,
                tokenUrl(), clientId, clientSecret, code, redirectUri);
        request.setScopes(scopes);

        // A non-success status makes executeUnparsed throw a TokenResponseException, an
        // IOException, to the caller; otherwise the body is parsed into the typed response.
        final GoogleTokenResponse tokenResponse = request.executeUnparsed().parseAs(GoogleTokenResponse.class);
        // An empty scope collection ends in IllegalArgumentException instead of a credential.
        if (scopes.isEmpty()) {
            throw new IllegalArgumentException();
        }
        // The credential gets the same transport, JSON factory, token URL and client id and
        // secret, so it can refresh its own access token later against the same endpoint;
        // Clock.SYSTEM drives its expiry checks.
        final Credential credential = new Credential.Builder(BearerToken.authorizationHeaderAccessMethod())
                .setJsonFactory(JSON_FACTORY)
                .setTransport(HTTP_TRANSPORT)
                .setTokenServerEncodedUrl(tokenUrl())
                .setClientAuthentication(new ClientParametersAuthentication(clientId, clientSecret))
                .setClock(Clock.SYSTEM)
                .build();
        // Copies the access token, the refresh token if one is present, and the expiry from the
        // response into the credential.
        credential.setFromTokenResponse(tokenResponse);
        return credential;
    }

    /**
     * Google's token endpoint, or the same path on the replacement server set for Google.
     */
    @NonNull
    static String tokenUrl() {
        final String host = BaseTryOpAccount.getServiceHost(AccountType.Google);
        return (host != null ? "http://" + host : "https://oauth2.googleapis.com") + "/token";
    }

    /**
     * Gets either a code with a null exception, or a null code with the failure; AuthWebViewClient
     * sends CanceledException when no code is found and NetworkException on page or TLS errors.
     */
    public interface AuthCallback {
        @UiThread
        void onResult(@Nullable String code, @Nullable Exception e);
    }

    /**
     * Must follow startAuthorization on the same instance. It takes the stored URL and redirect
     * URI under the lock and clears both, so a second call without a new startAuthorization throws
     * IllegalStateException.
     */
    @UiThread
    public void startSignIn(@NonNull Activity activity) {
        final String url;
        final String redirectUri;
        synchronized (this) {
            url = authUrl;
            if (url == null) {
                Debug.assertFailed();
                throw new IllegalStateException();
            }
            authUrl = null;

            redirectUri = state;
            if (redirectUri == null) {
                Debug.assertFailed();
                throw new IllegalStateException();
            }
            state = null;
        }

        // Shown only after the lock is released; the dialog receives this object's callback field.
        DialogUtils.showDialog(new AuthDialog(activity, url, redirectUri, callback));
    }

    /**
     * Callable from any thread. A second call before startSignIn replaces the earlier URL,
     * redirect URI and callback.
     */
    @AnyThread
    public void startAuthorization(
            @NonNull String clientId, @NonNull Collection<String> scopes,
            @NonNull String redirectUri, @Nullable String login,
            @NonNull AuthCallback callback) {
        try {
            final GoogleAuthorizationCodeRequestUrl request = new GoogleAuthorizationCodeRequestUrl(
                    "https://accounts.google.com/o/oauth2/auth", clientId, redirectUri, scopes);
            // Offline access asks Google to return a refresh token along with the code;
            // approval_prompt=force shows the consent screen every time, which keeps the refresh
            // token coming on repeat sign-ins.
            request.setAccessType("offline");
            request.setApprovalPrompt("force");

            // A login hint pre-selects the account on the sign-in page; without one the parameter
            // is left out.
            if (login != null) {
                request.set("login_hint", login);
            }
            final String url = request.build();
            // All three fields change in one locked block, so startSignIn never pairs a URL with
            // the redirect URI of a different request.
            synchronized (this) {
                authUrl = url;
                state = redirectUri;
                pendingCallback = callback;
            }
        } catch (Throwable throwable) {
            // Any throwable, checked or not, leaves unchanged and unwrapped.
            throw sneakyRethrow(throwable);
        }
    }

    /**
     * The unchecked cast to T is erased, so the same object is thrown while the compiler treats it
     * as unchecked; the RuntimeException return type only lets callers write throw
     * sneakyRethrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Full-screen dialog that can be cancelled and hosts the sign-in WebView; its client reports
     * through resultCallback, and every dismissal runs dismissListener.
     */
    public static class AuthDialog extends FullscreenDialog {
        @NonNull
        public final String url;
        /**
         * Given to AuthWebViewClient in onCreate; bound to this dialog when it is constructed.
         */
        @NonNull
        public final AuthCallback resultCallback = new DismissingAuthCallback(this);
        @NonNull
        public final DialogInterface.OnDismissListener dismissListener = new CookieClearingDismissListener(this);

        @NonNull
        public final String redirectUri;
        /**
         * The constructor's callback, kept as given; may be null.
         */
        @Nullable
        public AuthCallback callback;

        public AuthDialog(Context context, @NonNull String url, @NonNull String redirectUri,
                          @Nullable AuthCallback callback) {
            // super builds the standard full-screen frame; its toolbar is hidden below, and then
            // the auth layout becomes the content.
            super(context, 0, R.layout.msoffice_fullscreen_dialog, false);
            this.url = url;
            this.redirectUri = redirectUri;
            this.callback = callback;
            // Set in the constructor, so it also runs when the dialog is cancelled by back press
            // or by a touch outside, since cancel dismisses the dialog.
            setOnDismissListener(dismissListener);
            setCancelable(true);
            setCanceledOnTouchOutside(true);

            // The toolbar may be missing from the frame; a null lookup is tolerated.
            final View layout = findViewById(R.id.toolbar_layout);
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }

            setContentView(R.layout.google_auth_liaison);
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final WebView webView = findViewById(R.id.web_view);
            // Without a WebView in the layout, it reports through Debug.assertFailed and returns,
            // so nothing is loaded.
            if (webView == null) {
                Debug.assertFailed();
                return;
            }

            final WebSettings webSettings = webView.getSettings();

            // Set before loadUrl so that the very first request already sends the rewritten agent.
            final String ua = getDesktopUserAgent(webSettings.getUserAgentString());
            webSettings.setUserAgentString(ua);

            webSettings.setJavaScriptEnabled(true);

            final ProgressBar bar = findViewById(R.id.progress_bar);
            // The client is attached before loadUrl so the first redirect is already caught; a
            // null bar leaves the WebView always visible.
            webView.setWebViewClient(new AuthWebViewClient(redirectUri, bar, resultCallback));
            webView.loadUrl(url);
        }

        // Rebuilds the user agent without the "wv" marker and the "Version/..." token;
        // falls back to a generic one when nothing was removed or the string cannot be parsed.
        @NonNull
        private String getDesktopUserAgent(@Nullable String ua) {
            // Null or empty input goes straight to the fallback. Example: "Mozilla/5.0 (Linux;
            // Android 13; wv) Version/4.0 Chrome/120" becomes "Mozilla/5.0 (Linux; Android 13)
            // Chrome/120".
            final int n = ua != null ? ua.length() : 0;
            if (n >= 1) {
                final UserAgentParser parser = new UserAgentParser();

                // j marks where the current token or segment starts; unparen means outside
                // parentheses; whitespace means the previous character was blank and starts true,
                // so the first character opens a token; parenOpened means no segment of the
                // current group has been kept yet.
                int j = 0;
                boolean unparen = true;
                boolean whitespace = true;
                boolean parenOpened = false;
                for (int i = 0; i < n; ++i) {
                    final char c = ua.charAt(i);
                    if (unparen) {
                        // A ')' with no open '(' means the string is malformed, so the fallback is
                        // returned at once.
                        if (c == ')') {
                            return "Mozilla/5.0 Google";
                        } else if (c == '(') {
                            unparen = false;
                            parenOpened = true;
                            whitespace = false;

                            // The first segment inside the parentheses starts just after '('.
                            j = i + 1;
                        } else {
                            // The first non-blank character after a blank starts a token; the next
                            // blank ends it and sends ua[j,i) to appendToken, which drops Version/
                            // tokens. Repeated blanks give empty ranges, which are ignored.
                            if (whitespace) {
                                j = i;
                            }
                            whitespace = Character.isWhitespace(c);
                            if (whitespace) {
                                parser.appendToken(ua, j, i);
                            }
                        }
                    } else {
                        // A nested '(' stops the scan with unparen still false, so the fallback is
                        // returned.
                        if (c == '(') {
                            break;
                        } else if (c == ')' || c == ';') {
                            // A segment runs from after '(' or ';' up to this ';' or ')'; an empty
                            // one is skipped.
                            if (j < i) {
                                final String part = ua.substring(j, i);
                                parser.webViewMatcher.reset(part);

                                // A segment that is only wv with blanks around it, such as " wv",
                                // is dropped and sets the same hasVersion flag as a Version/
                                // token.
                                if (parser.webViewMatcher.matches()) {
                                    parser.hasVersion = true;
                                } else {
                                    // The first kept segment of a group opens it with " (" after
                                    // earlier output. Later ones are joined with ';' and keep the
                                    // blank that followed the original ';', so "Linux" then "
                                    // Android 13" gives "(Linux; Android 13".
                                    if (parenOpened) {
                                        if (parser.parts == null) {
                                            parser.parts = new StringBuilder();
                                        } else {
                                            parser.parts.append(' ');
                                        }
                                        parser.parts.append('(');
                                    } else {
                                        if (parser.parts != null) {
                                            parser.parts.append(';');
                                        } else {
                                            // Cannot happen: '(' was appended before.
                                            throw new IllegalStateException();
                                        }
                                    }
                                    parser.parts.append(part);

                                    // Later segments in this group are joined with ';' instead of
                                    // opening a new '('.
                                    parenOpened = false;
                                }
                            }

                            j = i + 1;
                            // ')' is written only if some segment of the group was kept; a group
                            // whose segments were all dropped vanishes completely.
                            if (c == ')') {
                                if (!parenOpened) {
                                    if (parser.parts != null) {
                                        parser.parts.append(')');
                                    } else {
                                        // Cannot happen: '(' was appended before.
                                        throw new IllegalStateException();
                                    }
                                }

                                unparen = true;
                            }
                        }
                    }
                }
                // Flushes the token after the last blank. If the string ends inside parentheses,
                // unparen is false and the fallback is used.
                if (unparen) {
                    if (!whitespace) {
                        parser.appendToken(ua, j, n);
                    }

                    // The rewrite is used only if something was removed (Version/ or wv) and some
                    // text remains.
                    if (parser.parts != null && parser.hasVersion) {
                        return parser.parts.toString();
                    }
                }
            }

            return "Mozilla/5.0 Google";
        }
    }

    /**
     * Turns the first approval-page or redirect navigation, page error or TLS error into one
     * AuthCallback result, then nulls the callback so later events report nothing; it also
     * switches between the WebView and the progress bar.
     */
    public static class AuthWebViewClient extends WebViewClient {
        /**
         * Query keys tried in order; the first one present wins.
         */
        @NonNull
        public static final Collection<String> APPROVAL_PARAMS =
                Collections.unmodifiableCollection(Arrays.asList("code", "approvalCode"));

        @NonNull
        public final String redirectUri;
        /**
         * Weak, so the client does not keep the bar alive; once it is cleared, setLoading only
         * shows the WebView.
         */
        @Nullable
        public WeakReference<ProgressBar> progressBar;
        @Nullable
        public AuthCallback callback;

        public AuthWebViewClient(@NonNull String redirectUri, @Nullable ProgressBar bar,
                                 @Nullable AuthCallback callback) {
            this.redirectUri = redirectUri;
            this.progressBar = bar != null ? new WeakReference<>(bar) : null;
            this.callback = callback;
        }

        /**
         * Tries code, then approvalCode. If both are absent, the decoded response parameter is
         * read as a nested query string under the approval URL and searched again; for example,
         * response=code%3Dabc decodes to code=abc and yields abc.
         */
        @Nullable
        public static String extractCode(@NonNull String url) {
            final Uri uri = Uri.parse(url);
            for (String param : APPROVAL_PARAMS) {
                final String code = uri.getQueryParameter(param);
                if (code != null) {
                    return code;
                }
            }

            final String query = uri.getQueryParameter("response");
            return query != null ? extractCode("https://accounts.google.com/o/oauth2/approval?"
                    + query) : null;
        }

        /**
         * With no bar the WebView stays visible; otherwise exactly one of the WebView and the bar
         * is shown.
         */
        public final void setLoading(@NonNull WebView view, boolean loading) {
            final WeakReference<ProgressBar> progressBarRef = this.progressBar;
            ProgressBar bar = progressBarRef != null ? progressBarRef.get() : null;
            if (bar == null) {
                view.setVisibility(View.VISIBLE);
                return;
            }

            if (loading) {
                view.setVisibility(View.GONE);
                bar.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
                bar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            setLoading(view, false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            setLoading(view, true);
        }

        @Override
        public void onReceivedError(WebView view, int code,
                                    String description, String failingUrl) {
            setLoading(view, false);

            // Only the first result is delivered, wrapping the description in a NetworkException;
            // nulling the callback makes later redirects or errors silent.
            if (this.callback != null) {
                final Exception e = new NetworkException(new IOException(description));
                this.callback.onResult(null, e);
                this.callback = null;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Cancels the load and clears remembered SSL decisions, then reports it like a page
            // error with the SslError text as the description.
            view.clearSslPreferences();
            handler.cancel();

            final int code = error.getPrimaryError();
            onReceivedError(view, code, error.toString(), error.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Matches any URL that begins with the redirect URI, query string included. The URL is
            // consumed even once the callback is gone, so that page never loads. A missing code,
            // such as on denial, gives CanceledException.
            if (url.startsWith("https://accounts.google.com/o/oauth2/approval")
                    || url.startsWith(this.redirectUri)) {
                if (this.callback != null) {
                    final String code = extractCode(url);
                    final Exception e = code != null ? null : new CanceledException(false);
                    this.callback.onResult(code, e);
                    this.callback = null;
                }
                return true;
            } else if (!URLUtil.isNetworkUrl(url)) {
                // Non-web links are handed over to other apps.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Links without an http or https scheme are handed to another app; other web links
                // load normally by returning false.
                CommonUtils.startActivity(intent);
                return true;
            }

            return false;
        }
    }

    /**
     * Builds the rewritten user agent for getDesktopUserAgent: parts holds the kept text, and
     * hasVersion records that a Version/ or wv piece was dropped. Its matchers are reused through
     * reset, so an instance serves one parse on one thread.
     */
    public static class UserAgentParser {
        @NonNull
        public static final Pattern VERSION_PATTERN = Pattern.compile("Version/[\\d.]+");
        /**
         * matches() needs the whole piece to be wv with optional blanks, so a segment like "wv
         * extra" is kept.
         */
        @NonNull
        public static final Pattern WEBVIEW_PATTERN = Pattern.compile("\\s*wv\\s*");

        @NonNull
        public final Matcher versionMatcher = VERSION_PATTERN.matcher("");
        @NonNull
        public final Matcher webViewMatcher = WEBVIEW_PATTERN.matcher("");
        /**
         * Null until the first kept piece, which is how callers know whether to add a separator
         * before the next one.
         */
        @Nullable
        public StringBuilder parts = null;

        public boolean hasVersion = false;

        private UserAgentParser() {
        }

        /**
         * Appends ua[j,i) after a blank separator; an empty range is ignored, and a whole Version/
         * token such as Version/4.0 is dropped and sets hasVersion.
         */
        public final void appendToken(@NonNull String ua, int j, int i) {
            if (j >= i) {
                return;
            }

            final String part = ua.substring(j, i);
            this.versionMatcher.reset(part);
            if (this.versionMatcher.matches()) {
                this.hasVersion = true;
                return;
            }

            StringBuilder sb = this.parts;
            if (sb == null) {
                this.parts = new StringBuilder();
            } else {
                sb.append(' ');
            }
            this.parts.append(part);
        }
    }
}
