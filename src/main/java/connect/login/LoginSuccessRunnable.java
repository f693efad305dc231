/*
 * When run, posts a success result to the callback of a pending Google sign-in request; the
 * request is the only state it holds.
 */
package connect.login;

import app.connect.remote.Result;

public class LoginSuccessRunnable implements Runnable {

    public final SignInProvider.GoogleSignIn2.PendingRequest callback;

    public LoginSuccessRunnable(SignInProvider.GoogleSignIn2.PendingRequest callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.callback.onResult(new Result<>(true));
    }
}
