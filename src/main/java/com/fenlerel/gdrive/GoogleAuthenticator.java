/*
 * Runs an installed-app OAuth 2.0 sign-in for Google Drive or Cloud Print inside a full-screen
 * WebView dialog and turns the result into an account holding tokens. startAuthorization records
 * the service type, builds the authorization URL with the out-of-band redirect and shows
 * ApprovalDialog on the main thread. ApprovalWebViewClient checks each finished page; once the
 * approval page's title carries "code=", it closes the dialog and exchanges the code on a worker
 * thread. That thread reads the user's email, finds or creates the matching GoogleAccount, writes
 * the tokens under service-specific keys and reports to the callback through the main handler.
 */
package com.fenlerel.gdrive;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.api.a.b.a_2;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialStoreRefreshListener;
import com.google.api.client.auth.oauth2.DataStoreCredentialRefreshListener;
import com.google.api.client.auth.oauth2.StoredCredential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeRequestUrl;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeTokenRequest;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.auth.oauth2.GoogleRefreshTokenRequest;
import com.google.api.client.googleapis.auth.oauth2.GoogleTokenResponse;
import com.google.api.client.http.HttpTransport;
import app.core2.BaseApplication;
import com.fenlerel.libfilemng.hooks.HostRegistry;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.common.R;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.exceptions.NetworkException;
import com.fenlerel.office.onlineDocs.DriveUtils;
import com.fenlerel.office.onlineDocs.PersistedAccountsList;
import com.fenlerel.office.onlineDocs.accounts.GoogleAccount;
import com.fenlerel.office.util.DialogUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * The fields hold the state of the latest startAuthorization call; the dialog and web client are
 * inner classes so they reach these fields and callback directly.
 */
public final class GoogleAuthenticator {
    ProgressDialog progressDialog;
    /**
     * Set by startAuthorization and read by buildFlow's scope switch and by the worker thread's
     * token-key switch; it must be set before buildFlow runs, since switching on a null enum
     * throws NullPointerException.
     */
    GoogleServiceType serviceType;
    private ApprovalDialog approvalDialog;

    /**
     * Receives every outcome, and its runtime type changes behavior: a ProgressAuthListener gets a
     * progress dialog during the exchange, and a SavingAuthListener has the account saved before
     * success is reported.
     */
    final DriveUtils.AuthListener callback;

    public GoogleAuthenticator(DriveUtils.AuthListener callback) {
        this.callback = callback;
    }

    /**
     * Describes the app as an installed client whose id comes from HostRegistry, using Google's
     * auth and token endpoints and the scope list chosen by serviceType. Offline access asks
     * Google for a refresh token as well as an access token, and the forced prompt shows the
     * consent screen on every attempt. A new flow is built for each use: once for the URL, again
     * on the worker thread.
     */
    final GoogleAuthorizationCodeFlow buildFlow() {
        HttpTransport httpTransport = AndroidHttp.a();
        com.google.api.client.json.a.a jsonFactory = new com.google.api.client.json.a.a();
        GoogleClientSecrets clientSecrets = new GoogleClientSecrets();
        GoogleClientSecrets.Details details = new GoogleClientSecrets.Details();
        details.clientId = HostRegistry.getProductId();
        details.clientSecret = "";
        details.authUri = "https://accounts.google.com/o/oauth2/auth";
        details.tokenUri = "https://accounts.google.com/o/oauth2/token";
        clientSecrets.installed = details;
        List<String> scopes = null;
        switch (serviceType) {
            case GDRIVE:
                scopes = DRIVE_SCOPES;
                break;
            case CLOUD_PRINT:
                scopes = CLOUD_PRINT_SCOPES;
                break;
        }
        GoogleAuthorizationCodeFlow.Builder builder = new GoogleAuthorizationCodeFlow.Builder(httpTransport, jsonFactory, clientSecrets, scopes);
        // access type
        builder.p = "offline";
        // approval prompt
        builder.o = "force";
        return builder.a();
    }

    /**
     * Chooses both the requested scopes and the keys the tokens are stored under on the account.
     */
    public static enum GoogleServiceType {
        GDRIVE,
        CLOUD_PRINT
    }

    /**
     * Returns at once; the dialog appears later on the main thread, and every result arrives
     * through callback. A current activity must exist when the posted task runs.
     */
    public void startAuthorization(GoogleServiceType serviceType) {
        this.serviceType = serviceType;
        final GoogleAuthorizationCodeFlow flow = buildFlow();

        GoogleAuthorizationCodeRequestUrl authorizationUrl = new GoogleAuthorizationCodeRequestUrl(flow.g_3, flow.f, "", flow.l);
        authorizationUrl.accessType = flow.o;
        authorizationUrl.approvalPrompt = flow.n;

        // The out-of-band redirect makes Google show the code on its own approval page instead of
        // redirecting to a server, which is why the web client reads the code from the page title.
        final String auth = authorizationUrl.e("urn:ietf:wg:oauth:2.0:oob").d();
        final Uri authUri = Uri.parse(auth);

        // Dialogs must be created on the UI thread, so posting here lets startAuthorization be
        // called from any thread.
        BaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                approvalDialog = new ApprovalDialog(BaseApplication.get().requireCurrentActivity(), authUri);
                DialogUtils.showDialog(approvalDialog);
            }
        });
    }

    /**
     * Both lists include the email scope because the worker thread reads the user's email to
     * identify the account.
     */
    private static final List<String> DRIVE_SCOPES = Arrays.asList("https://www.googleapis.com/auth/drive", "https://www.googleapis.com/auth/userinfo.email");
    private static final List<String> CLOUD_PRINT_SCOPES = Arrays.asList("https://www.googleapis.com/auth/cloudprint", "https://www.googleapis.com/auth/userinfo.email");

    // Requests a new access token, sending the given value as refresh token.
    public static String exchangeCodeForToken(String authorizationCode) throws IOException {
        // Uses the same product id and empty secret as buildFlow. It runs on the caller's thread
        // and propagates IOException; only the access token from the response is returned.
        GoogleRefreshTokenRequest tokenRequest = new GoogleRefreshTokenRequest(AndroidHttp.a(), new com.google.api.client.json.a.a(), authorizationCode,
                HostRegistry.getProductId(), "");
        return tokenRequest.c().accessToken;
    }

    /**
     * Full-screen dialog hosting the Google sign-in page; it listens to its own cancel and dismiss
     * events.
     */
    private final class ApprovalDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

        private WebView webView;

        private final Uri uri;

        public ApprovalDialog(Context context, Uri uri) {
            super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            this.uri = uri;
        }

        /**
         * Fires when the user backs out. The success path and the error path close the dialog with
         * dismiss, which does not call onCancel, so they never also report a cancellation.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            callback.onAuthFailed(new CanceledException(true));
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setOnCancelListener(this);
            setOnDismissListener(this);
            // The client is set before loadUrl so that the first page load is already observed.
            webView = new WebView(getContext());
            webView.setWebViewClient(new ApprovalWebViewClient());
            webView.loadUrl(uri.toString());
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);

            setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        /**
         * Runs after both cancel and dismiss. Removing session cookies ends the sign-in session
         * kept in the WebView, so the next attempt starts with a fresh login; CookieSyncManager is
         * created first for older Android versions.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (dialog.equals(this)) {
                CookieSyncManager.createInstance(getContext());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeSessionCookie();
            }
        }

    }

    /**
     * Only the approval page starts the token exchange; load and SSL failures end the attempt.
     */
    private final class ApprovalWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            Uri uri = Uri.parse(url);

            // This is the last path segment of the page URL, not the authorization code; only a
            // segment equal to "approval", ignoring case, is acted on.
            final String code = uri.getLastPathSegment();
            if ((code != null) && (code.equalsIgnoreCase("approval"))) {
                // The approval page carries the authorization code in its title.
                String title = view.getTitle();

                // Everything after the first "code=" is taken as the code, so a title "Success
                // code=4/abc" yields "4/abc". A title without "code=" gives null, nothing happens
                // and the dialog stays open.
                int start = title.indexOf("code=");
                final String authorizationCode;
                if (start >= 0) {
                    String str = title.substring(start + "code=".length());
                    authorizationCode = str;
                } else {
                    authorizationCode = null;
                }
                if (authorizationCode != null) {

                    if ((approvalDialog != null) && (approvalDialog.isShowing())) {
                        approvalDialog.dismiss();
                    }
                    // Only a ProgressAuthListener gets a progress dialog; the exchange runs on a
                    // separate thread either way.
                    final boolean async = ((callback instanceof DriveUtils.ProgressAuthListener));
                    if (async) {
                        progressDialog = new ProgressDialog(BaseApplication.get().requireCurrentActivity());
                        progressDialog.setIndeterminate(true);
                        progressDialog.setMessage(BaseApplication.get().getString(R.string.common_accountprogress_message));
                        DialogUtils.showDialog(progressDialog);
                    }

                    // The token exchange and user-info lookup are network calls, so they run off
                    // the main thread; each callback and dialog change is posted back to the main
                    // handler.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                GoogleAuthorizationCodeFlow flow = buildFlow();
                                // The token request carries the same out-of-band redirect URI as
                                // the authorization URL, as the OAuth token endpoint requires.
                                GoogleTokenResponse tokenResponse = new GoogleAuthorizationCodeTokenRequest(flow.b,
                                        flow.c_3,
                                        flow.d,
                                        "",
                                        "",
                                        authorizationCode,
                                        "").c(flow.e_3).c(flow.j).c(flow.l)
                                        .e("urn:ietf:wg:oauth:2.0:oob").c();
                                Credential.Builder builder = new Credential.Builder(flow.a).a(flow.b).a(flow.c_3).a(flow.d).a(flow.e_3).a(flow.j).a(flow.k);
                                if (flow.i != null) {
                                    builder.a(new DataStoreCredentialRefreshListener(null, flow.i));
                                } else if (flow.h != null) {
                                    builder.a(new CredentialStoreRefreshListener(null, flow.h));
                                }
                                builder.h.addAll(flow.m);
                                Credential credential = builder.a().a(tokenResponse);

                                if (flow.i != null) {
                                    new StoredCredential(credential);
                                }

                                a_2 drive = new a_2(AndroidHttp.a(), new com.google.api.client.json.a.a(), credential);
                                com.google.api.a.b.a.a userInfo = drive.new b().a().c();

                                // This lookup object exists only for indexOf, which matches
                                // through GoogleAccount.equals, so finding an existing entry
                                // depends on how that method compares accounts.
                                GoogleAccount lookupAccount = new GoogleAccount(userInfo.email);
                                String accessToken = credential.a();
                                String refreshToken = credential.b();
                                final GoogleAccount account;

                                // Reads the persisted ".accountSettings" list; a matching entry is
                                // reused so it keeps whatever it already holds, otherwise a new
                                // account is created for the email.
                                PersistedAccountsList list = new PersistedAccountsList(".accountSettings");
                                GoogleAccount existing = null;
                                int index = list.getAccountsList().indexOf(lookupAccount);
                                if (index != -1) {
                                    existing = (GoogleAccount) list.getAccountsList().get(index);
                                }
                                if (index == -1) {
                                    account = new GoogleAccount(userInfo.email);
                                } else {
                                    account = existing;
                                }
                                // Each service writes its own pair of keys, so Drive and Cloud
                                // Print tokens can sit on one account without overwriting each
                                // other.
                                switch (serviceType) {
                                    case GDRIVE:
                                        account.setToken("gdriveToken", accessToken);
                                        account.setToken("gdriveRefreshToken", refreshToken);
                                        break;
                                    case CLOUD_PRINT:
                                        account.setToken("cloudPrint", accessToken);
                                        account.setToken("cloudPrintRefreshToken", refreshToken);
                                        break;
                                }

                                // The save happens on this worker thread, before success is posted
                                // to the main handler.
                                if (callback instanceof DriveUtils.SavingAuthListener) {
                                    AccountMethods.get().save(account);
                                }

                                BaseApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onAuthSucceeded(account);
                                    }
                                });
                            } catch (final IOException ioe) {
                                // Only IOException reaches onAuthFailed; the finally block runs
                                // whatever the outcome.
                                BaseApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onAuthFailed(ioe);
                                    }
                                });
                            } finally {
                                // Posted after the success or failure post, so the handler runs
                                // the callback before the progress dialog is dismissed.
                                BaseApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if ((progressDialog != null) && (progressDialog.isShowing())) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                            }
                        }
                    });
                    thread.start();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any page load error closes the dialog, which clears cookies through onDismiss, and
            // reports the WebView's description wrapped in an IOException inside a
            // NetworkException.
            if ((approvalDialog != null) && (approvalDialog.isShowing())) {
                approvalDialog.dismiss();
            }
            IOException ioe = new IOException(description);
            NetworkException ne = new NetworkException(ioe);
            callback.onAuthFailed(ne);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The page never proceeds past an SSL error: remembered SSL choices are cleared, the
            // load is cancelled and the error goes through onReceivedError with the SslError text
            // as its description.
            view.clearSslPreferences();
            handler.cancel();
            onReceivedError(view, error.getPrimaryError(), error.toString(), error.getUrl());
        }

    }
}
