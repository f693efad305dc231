package app.connect.account.auth;

/**
 * Makes AccountsUpdateListener ignore account-list updates until ResetAccountsFlagTask runs.
 */
public final class SetAccountsFlagTask implements Runnable {
   public static final SetAccountsFlagTask INSTANCE = new SetAccountsFlagTask();

   @Override
   public final void run() {
      AccountsUpdateListener.suppressUpdates = true;
   }
}
