/*
 * Runs when TokenInvoker's sign-in completes. It marks the state finished, even when the error is
 * not null, then passes the result to every waiting callback and empties the queue.
 */
package app.connect.account.auth;

import app.connect.remote.ErrorCallback;
import com.fenlerel.connect.common.io.ApiException;

public final class TokenSuccessCallback implements ErrorCallback {
   public static final TokenSuccessCallback INSTANCE = new TokenSuccessCallback();

   @Override
   public final void handleError(ApiException error, boolean flag) {
      TokenInvoker.signInState = Boolean.TRUE;
      AccountHelper.notifyCallbacks(TokenInvoker.pendingCallbacks, error, flag);
   }
}
