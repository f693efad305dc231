/*
 * Hands each sign-in result to an AuthFinisher on a new BgThread. The token argument is passed on
 * as the authorization code.
 */
package app.gdrive.auth;

import app.core.credentials.GoogleAuth;
import app.tasks.BgThread;

public final class AuthFlowCallback implements GoogleAuth.AuthCallback {
    public final AuthFlow flow;

    @Override
    public final void onResult(String token, Exception error) {
        new BgThread(new AuthFinisher(flow, token, error)).start();
    }

    public AuthFlowCallback(AuthFlow flow) {
        this.flow = flow;
    }
}
