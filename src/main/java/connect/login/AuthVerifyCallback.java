/*
 * Receives the result of an auth verification call and logs it with its success flag. On failure
 * it shows the unknown-error sign-up dialog on the login host with the result's error code.
 */
package connect.login;

import account.settings.dialogs.SignUpDialog;
import app.connect.remote.Result;
import app.connect.remote.ResultCallback;
import com.fenlerel.connect.client.utils.ConnectLog;

public class AuthVerifyCallback implements ResultCallback<Void> {

    public final ConnectClientManager owner;

    public AuthVerifyCallback(final ConnectClientManager clientMgr) {
        this.owner = clientMgr;
    }

    @Override
    public void deliverResult(Result<Void> verifyresult) {
        ConnectLog.log("auth.verify onResult", verifyresult, verifyresult.isSuccess());
        // Only a failed verification reaches the user; a success is just logged.
        if (!verifyresult.isSuccess())
            SignUpDialog.showUnknownError(owner.getLoginHost(), verifyresult.getErrorCode());
    }

    @Override
    public boolean isCanceled() {
        return false;
    }
}
