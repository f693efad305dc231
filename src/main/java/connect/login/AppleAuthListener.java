/*
 * Receives the outcome of the Apple sign-in dialog for one pending request. When a non-empty
 * authorization code arrives, it stores the code and the user in the Apple sign-in preferences and
 * runs XchangeLoginTask on the dialog thread pool to finish the login in the background. An empty
 * code or a dialog failure clears the stored state and removes both of the request's codes from
 * the shared pending map. In that case the request's callback is told false.
 */
package connect.login;

import android.text.TextUtils;
import android.widget.Toast;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.office.exceptions.CanceledException;

import account.settings.dialogs.AppleSignInDialog;
import app.connect.remote.Result;
import app.core2.BaseApplication;
import app.helpers.AppHelpers;
import app.tasks.RunnableTask;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.connect.client.utils.ConnectLog;

import java.util.Map;

public class AppleAuthListener implements AppleSignInDialog.AuthCallback {
    public final SignInProvider.AppleSignIn.PendingRequest pendingRequest;

    public AppleAuthListener(SignInProvider.AppleSignIn.PendingRequest pendingRequest) {
        this.pendingRequest = pendingRequest;
    }

    @Override
    public void onSuccess(String serverAuthCode, String serverUser) {
        // Only whether a code arrived is logged, never the code itself.
        ConnectLog.log(AppHelpers.concatStrings("serverAuthCode:", TextUtils.isEmpty(serverAuthCode) ? "empty" : "received"));
        ConnectLog.log(AppHelpers.concatStrings("serverUser:", serverUser));

        if (!TextUtils.isEmpty(serverAuthCode)) {
            // apply() updates the in-memory preferences at once and writes to disk later, so the
            // values are readable by the time the background task starts.
            SignInProvider.AppleSignIn.getPrefs(pendingRequest.owner).edit().putString("server_auth_code", serverAuthCode).putString("server_user", serverUser).apply();

            new RunnableTask(new XchangeLoginTask(pendingRequest)).executeOnExecutor(DialogUtils.threadPool);
        } else {
            pendingRequest.owner.signOut();
            // fail frees both request codes and reports false with wipError, after signOut has
            // already cleared the stored code and user.
            SignInProvider.AppleSignIn.PendingRequest.fail(pendingRequest, "error getting serverAuthCode", new ApiException(ApiErrorCode.wipError, "serverAuthCode: sign in failed"));
            Toast.makeText(BaseApplication.get(), R.string.login_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(Exception e) {
        ConnectLog.log("will clear saved stuff");
        SignInProvider.AppleSignIn.getPrefs(pendingRequest.owner).edit().putString("server_auth_code", null).putString("server_user", null).apply();
        Map<Integer, SignInProvider.AppleSignIn.PendingRequest> requests = SignInProvider.AppleSignIn.pendingRequests;
        requests.remove(pendingRequest.requestCode);
        requests.remove(pendingRequest.pickerRequestCode);
        // A cancellation reports false with no error code, so callers can tell a user cancel from
        // a real failure, which carries serverError.
        if (e instanceof CanceledException) {
            pendingRequest.callback.onResult(new Result<>(false));
        } else {
            pendingRequest.callback.onResult(new Result<>(false, ApiErrorCode.serverError));
        }
    }
}
