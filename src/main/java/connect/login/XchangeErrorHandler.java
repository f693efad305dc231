/*
 * Completes the Huawei exchange-code login. Progress is dismissed first in every case. A non-null
 * error code then signs the provider out, fails the request and shows a login-failed toast, while
 * a null code delivers success to the request's callback.
 */
package connect.login;

import android.widget.Toast;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;

import com.fenlerel.connect.client.utils.ConnectLog;
import app.connect.remote.ErrorCallback;
import app.connect.remote.Result;
import app.core2.BaseApplication;

public class XchangeErrorHandler implements ErrorCallback {
    public final SignInProvider.HuaweiSignIn.PendingRequest owner;

    public XchangeErrorHandler(SignInProvider.HuaweiSignIn.PendingRequest o) {
        owner = o;
    }

    @Override
    public void handleError(ApiException e, boolean canLogin) {
        ApiErrorCode errCode = Result.errorCodeOf(e);
        ConnectLog.log("connectByXchangeCode, errorCode:", errCode);

        owner.owner.dismissProgress(owner.owner.getActivity());
        // Only a non-null code counts as failure, so this handler is also the path through which
        // success reaches the callback.
        if (errCode != null) {
            owner.owner.signOut();
            owner.fail("error getting xchange code", e);

            Toast.makeText(BaseApplication.get(), R.string.login_failed, Toast.LENGTH_LONG).show();
        } else {
            owner.callback.onResult(new Result(true));
        }
    }
}
