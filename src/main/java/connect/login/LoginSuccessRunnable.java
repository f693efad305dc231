package connect.login;

import app.connect.remote.Result;

public class LoginSuccessRunnable implements Runnable {

    public final SocialLogin.OAuthSignIn.PendingRequest callback;

    public LoginSuccessRunnable(SocialLogin.OAuthSignIn.PendingRequest callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Reports success to the OAuth request's callback when run.
        callback.callback.onResult(new Result<>(true));
    }
}
