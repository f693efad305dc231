/*
 * When run, reports success to the callback of a pending Huawei sign-in request, using a raw
 * Result where the Google counterpart uses Result<>.
 */
package connect.login;

import app.connect.remote.Result;

public class LoginSuccessTask implements Runnable {

    public final SignInProvider.HuaweiSignIn.PendingRequest callback;

    public LoginSuccessTask(SignInProvider.HuaweiSignIn.PendingRequest callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.callback.onResult(new Result(true));
    }
}
