package app.gdrive.auth;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.office.exceptions.CannotAccessGoogleAccount;
import com.fenlerel.office.onlineDocs.accounts.GoogleAccount2;

import cloud.zalneren.tasks.GoogleAccountHolder;
import app.core2.BaseApplication;
import app.core.credentials.GoogleAuth;
import app.util.ThreadUtils;

import e.i.c.a.a.a.f_2;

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
        synchronized(flow) {
            pending = flow.pending;
            if (pending == null) {
                Debug.assertFailed();
                throw new IllegalStateException();
            }

            flow.pending = null;
        }

        if (authCode != null) {
            // exchange the authorization code for tokens

            Collection<String> scopes = AuthFlow.SCOPES;
            ThreadUtils.checkNotMainThread();
            String CLIENT_ID = "YOUR_CLIENT_ID.apps.googleusercontent.com";

            try {
                f_2 credential = GoogleAuth.requestToken(CLIENT_ID, "", scopes, authCode, "");

                e.i.c.b.b.a oauth2 = new e.i.c.b.b.a(GoogleAuth.HTTP_TRANSPORT, GoogleAuth.JSON_FACTORY, credential);
                e.i.c.b.b.a.b userinfo = oauth2.new b();
                email = userinfo.new a_2().c().c();

                credential.b.lock();
                try {
                    accessToken = credential.e_3;
                } finally {
                    credential.b.unlock();
                }

                credential.b.lock();
                try {
                    refreshToken = credential.g;
                } finally {
                    credential.b.unlock();
                }
            } catch (IOException ex) {
                e = ex;
            }
        } else if (exc == null) {
            Debug.assertFailed();
        }

        GoogleAccount2 waiter = ((GoogleAccountHolder) pending).account;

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
        waiter.setAuthError(accountEx != null
                ? e instanceof IOException ? (IOException) accountEx : new IOException(accountEx)
                : null);

        boolean finalFailed = failed;
        Exception finalExc = accountEx;

        BaseApplication.mainHandler.post(() -> waiter.onAuthFinished(finalFailed, finalExc));
    }

    public AuthFinisher(AuthFlow authFlow, String authCode, Exception exc) {
        this.flow = authFlow;
        this.authCode = authCode;
        this.exc = exc;
    }
}
