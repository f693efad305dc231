/*
 * A runnable that carries one error callback with its error and flag, so notifyCallbacks can post
 * the call to the main thread. run passes both values on unchanged.
 */
package app.connect.account.auth;

import app.connect.remote.ErrorCallback;
import com.fenlerel.connect.common.io.ApiException;

public final class CallbackInvokeTask implements Runnable {
   public final ErrorCallback callback;
   public final ApiException error;
   public final boolean flag;

   public CallbackInvokeTask(ErrorCallback callback, ApiException error, boolean flag) {
      this.callback = callback;
      this.error = error;
      this.flag = flag;
   }

   @Override
   public final void run() {
      this.callback.handleError(this.error, this.flag);
   }
}
