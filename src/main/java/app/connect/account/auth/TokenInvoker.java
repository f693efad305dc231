/*
 * Sign-in entry point that runs its work on the main handler. Requests from many callers are
 * merged into one sign-in, and every caller is answered once it finishes. signInState and
 * pendingCallbacks are shared with TokenRequestTask and TokenSuccessCallback.
 */
package app.connect.account.auth;

import app.core2.BaseApplication;
import connect.login.ConnectClientManager;
import app.connect.remote.ErrorCallback;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.List;

public final class TokenInvoker implements Function2<ConnectClientManager, ErrorCallback, Boolean> {
   // null: sign-in not started, FALSE: running, TRUE: finished.
   public static Boolean signInState;
   public static final TokenInvoker INSTANCE = new TokenInvoker();
   public static final List<ErrorCallback> pendingCallbacks = new ArrayList<>();

   @Override
   public Boolean invoke(ConnectClientManager connect, ErrorCallback callback) {
      // Returns whether the handler accepted the task, not the sign-in outcome.
      return BaseApplication.mainHandler.post(new TokenRequestTask(callback, connect));
   }
}
