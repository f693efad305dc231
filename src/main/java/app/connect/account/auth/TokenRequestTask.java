/*
 * One posted token request. If sign-in has already finished, it answers success at once. Otherwise
 * it queues the callback and starts SignInInvoker unless a sign-in is already running.
 */
package app.connect.account.auth;

import connect.login.ConnectClientManager;
import app.connect.remote.ErrorCallback;
import kotlin.jvm.internal.Intrinsics;

public final class TokenRequestTask implements Runnable {
   public final ErrorCallback callback;
   public final ConnectClientManager connect;

   public TokenRequestTask(ErrorCallback callback, ConnectClientManager connect) {
      this.callback = callback;
      this.connect = connect;
   }

   @Override
   public final void run() {
      // Once the state is TRUE, each later request gets a null error immediately, whatever the
      // earlier result was.
      if (Intrinsics.areEqual(TokenInvoker.signInState, Boolean.TRUE)) {
         if (this.callback != null) {
            this.callback.handleError(null, false);
         }
      } else {
         if (this.callback != null) {
            TokenInvoker.pendingCallbacks.add(this.callback);
         }
         Boolean state = TokenInvoker.signInState;
         Boolean running = Boolean.FALSE;
         // In this branch the state is null or FALSE. A new sign-in starts only from null, so
         // requests during a run just wait in the queue.
         if (!Intrinsics.areEqual(state, running)) {
            TokenInvoker.signInState = running;
            SignInInvoker.INSTANCE.invoke(this.connect, TokenSuccessCallback.INSTANCE);
         }
      }
   }
}
