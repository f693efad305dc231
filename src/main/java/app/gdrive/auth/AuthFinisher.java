/*
 * Finishes a Google sign-in on a background thread. First, under the flow's lock, it takes and
 * clears the single pending request. It then exchanges the authorization code for tokens and reads
 * the user's e-mail from the OAuth2 userinfo endpoint. Next it lets the pending account validate
 * the result and record any error. Finally it posts onAuthFinished to the main thread.
 */
package app.gdrive.auth;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.office.exceptions.CannotAccessGoogleAccount;
import com.fenlerel.office.onlineDocs.accounts.GoogleAccount2;

import cloud.zalneren.tasks.GoogleAccountHolder;
import app.core2.BaseApplication;
import app.core.credentials.GoogleAuth;
import com.fenlerel.office.onlineDocs.AccountType;
import com.fenlerel.office.onlineDocs.accounts.BaseTryOpAccount;
import com.fenlerel.worker.ThreadUtils;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.json.GenericJson;

import java.io.IOException;
import java.util.Collection;

public final class AuthFinisher implements Runnable {
    public final AuthFlow flow;
    public final String authCode;
    public final Exception exc;

    @Override
    public final void run() {
        String email = null;
        String accessToken = null;
        String refreshToken = null;
        Exception e = exc;
        AuthFlow.Pending pending;
        // Locks on the flow to match AuthFlow's @GuardedBy("this"). Clearing pending means each
        // request is finished at most once; a second finisher for the same request finds null and
        // throws IllegalStateException.
        synchronized(flow) {
            pending = flow.pending;
            if (pending == null) {
                Debug.assertFailed();
                throw new IllegalStateException();
            }

            flow.pending = null;
        }

        // Having neither a code nor an error is flagged as an assertion failure but still runs on.
        // e then stays null and isValid gets null e-mail and tokens.
        if (authCode != null) {
            // exchange the authorization code for tokens

            Collection<String> scopes = AuthFlow.SCOPES;
            // The token exchange and the userinfo GET are blocking network calls, so they must not
            // run on the main thread.
            Debug.check(!ThreadUtils.isOnMainThread());
            String CLIENT_ID = "YOUR_CLIENT_ID.apps.googleusercontent.com";

            try {
                Credential credential = GoogleAuth.requestToken(CLIENT_ID, "", scopes, authCode, "");

                // the e-mail comes from the OAuth2 userinfo of the signed-in user
                HttpRequest userinfo = GoogleAuth.HTTP_TRANSPORT.createRequestFactory(credential)
                        .buildGetRequest(new GenericUrl(userinfoUrl()));
                userinfo.setParser(GoogleAuth.JSON_FACTORY.createJsonObjectParser());
                // Reads the "email" key of the JSON reply. If the key is missing, email stays
                // null.
                email = (String) userinfo.execute().parseAs(GenericJson.class).get("email");

                accessToken = credential.getAccessToken();
                refreshToken = credential.getRefreshToken();
            } catch (IOException ex) {
                e = ex;
            }
        } else if (exc == null) {
            Debug.assertFailed();
        }

        // The pending request must be a GoogleAccountHolder, or this cast throws
        // ClassCastException.
        GoogleAccount2 waiter = ((GoogleAccountHolder) pending).account;

        // Picks the outcome in this order. An exchange or callback error wins. Otherwise, tokens
        // and e-mail that the account accepts mean success. Anything else becomes
        // CannotAccessGoogleAccount.
        boolean failed = true;
        Exception accountEx;
        if (e != null) {
            accountEx = e;
        } else if (waiter.isValid(email, accessToken, refreshToken)) {
            failed = false;
            accountEx = null;
        } else {
            accountEx = new CannotAccessGoogleAccount();
        }
        // An IOException from the exchange is stored as it is. Any other error, including
        // CannotAccessGoogleAccount, is wrapped in a new IOException. On success the stored error
        // is cleared to null.
        waiter.setAuthError(accountEx != null
                ? e instanceof IOException ? (IOException) accountEx : new IOException(accountEx)
                : null);

        // The lambda needs effectively final copies of the outcome.
        boolean finalFailed = failed;
        Exception finalExc = accountEx;

        // onAuthFinished always runs on the main thread, after the auth error has been set.
        BaseApplication.mainHandler.post(() -> waiter.onAuthFinished(finalFailed, finalExc));
    }

    /**
     * Google's OAuth2 userinfo, or the same path on the replacement server set for Google.
     */
    static String userinfoUrl() {
        // When a replacement host is set, the same userinfo path is requested over plain http from
        // that host.
        String host = BaseTryOpAccount.getServiceHost(AccountType.Google);
        return (host != null ? "http://" + host : "https://www.googleapis.com") + "/oauth2/v2/userinfo";
    }

    public AuthFinisher(AuthFlow authFlow, String authCode, Exception exc) {
        this.flow = authFlow;
        this.authCode = authCode;
        this.exc = exc;
    }
}
