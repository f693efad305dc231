/*
 * Finishes a pending Facebook sign-in through the owner's callback. A couldNotLoadEmail error
 * reports failure, shows a toast asking for the email and logs out of the Facebook SDK. Any other
 * outcome, including no error at all, reports success.
 */
package connect.login;

import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;

import app.connect.remote.ErrorCallback;
import app.connect.remote.Result;
import app.core2.BaseApplication;

public class FacebookEmailCallback implements ErrorCallback {
    public final SignInProvider.FacebookSignIn.FacebookCallbackHandler owner;

    public FacebookEmailCallback(SignInProvider.FacebookSignIn.FacebookCallbackHandler o) {
        owner = o;
    }

    @Override
    public void handleError(ApiException e, boolean canLogin) {
        ApiErrorCode errCode = Result.errorCodeOf(e);
        if (errCode == ApiErrorCode.couldNotLoadEmail) {
            owner.callback.onResult(new Result(false, errCode));

            Toast.makeText(BaseApplication.get(), R.string.facebook_email_required_msg, Toast.LENGTH_LONG).show();

            LoginManager.getInstance().logOut();
        } else {
            owner.callback.onResult(new Result(true));
        }

        // Cleared after either branch, which detaches the owner's callback once the result has
        // been delivered.
        owner.setCallback(null);
    }
}
