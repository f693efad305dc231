/*
 * A runnable that calls SignInInvoker with a stored connection and callback, so the sign-in can be
 * started from a posted task.
 */
package app.connect.account.auth;

import connect.login.ConnectClientManager;
import app.connect.remote.ErrorCallback;

public final class ConnectInvokeTask implements Runnable {
   public final ConnectClientManager connect;
   public final ErrorCallback callback;

   public ConnectInvokeTask(ConnectClientManager connect, ErrorCallback callback) {
      this.connect = connect;
      this.callback = callback;
   }

   @Override
   public final void run() {
      SignInInvoker.INSTANCE.invoke(this.connect, this.callback);
   }
}
