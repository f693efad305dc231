/*
 * Completion callback for SignInInvoker. It clears inProgress so the next invoke starts a new
 * sign-in, then passes the error and flag to every queued callback and empties the queue.
 */
package app.connect.account.auth;

import app.connect.remote.ErrorCallback;
import com.fenlerel.connect.common.io.ApiException;

public final class ResetInvokeCallback implements ErrorCallback {
   public static final ResetInvokeCallback INSTANCE = new ResetInvokeCallback();

   @Override
   public final void handleError(ApiException error, boolean flag) {
      SignInInvoker.inProgress = false;
      AccountHelper.notifyCallbacks(SignInInvoker.pendingCallbacks, error, flag);
   }
}
