package app.connect.account.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.os.Build;

import app.core2.BaseApplication;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;

/**
 * Registered once, in its static block. Before API 26 there is no account-type filter, so updates
 * for every account type arrive here.
 */
public final class AccountsUpdateListener implements OnAccountsUpdateListener {
   public static boolean suppressUpdates;
   public static final AccountsUpdateListener INSTANCE = new AccountsUpdateListener();

   static {
      AccountManager manager = AccountHelper.getAccountManager();
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
         manager.addOnAccountsUpdatedListener(INSTANCE, BaseApplication.mainHandler, false);
      } else {
         manager.addOnAccountsUpdatedListener(INSTANCE, BaseApplication.mainHandler, false, new String[]{AccountManagerUtilsKt.getFenlerelAccountType()});
      }
   }

   /**
    * The app itself is about to remove or add its system account: the update that follows is not
    * a user's doing, so it is not acted on; the flag clears once the main thread has handled it.
    */
   public static void onAccountRemoved() {
      SetAccountsFlagTask.INSTANCE.run();
      BaseApplication.mainHandler.post(ResetAccountsFlagTask.INSTANCE);
   }

   public static void onAccountAdded() {
      onAccountRemoved();
   }

   @Override
   public void onAccountsUpdated(Account[] accounts) {
      // Only an account list without this app's account type, and only while updates are not
      // suppressed, triggers the sign-in check.
      if (!hasOwnAccount(accounts) && !suppressUpdates) {
         BaseApplication.getLoginService().runIfSignedIn((Runnable) null);
      }
   }

   private static boolean hasOwnAccount(Account[] accounts) {
      String type = AccountManagerUtilsKt.getFenlerelAccountType();
      for (Account account : accounts) {
         if (type.equals(account.type)) {
            return true;
         }
      }
      return false;
   }
}
