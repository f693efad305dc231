/*
 * Clears AccountsUpdateListener's suppress flag. It is posted to the main handler so the flag
 * drops only after pending account updates have been handled.
 */
package app.connect.account.auth;

public final class ResetAccountsFlagTask implements Runnable {
   public static final ResetAccountsFlagTask INSTANCE = new ResetAccountsFlagTask();

   @Override
   public final void run() {
      AccountsUpdateListener.suppressUpdates = false;
   }
}
