package app.connect.account.auth;

import android.content.BroadcastReceiver;
import android.os.Build;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.core2.BaseApplication;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Listens for account-change broadcasts. It is registered once, in the static block, when INSTANCE
 * is first touched.
 */
public final class AccountChangeReceiver extends BroadcastReceiver {
   public static final AccountChangeReceiver INSTANCE = new AccountChangeReceiver();

   static {
      IntentFilter filter = new IntentFilter("com.fenlerel.connect.client.auth.FENLEREL_ACCOUNTS_CHANGED");
      // Other apps of the same account send this action, so the receiver is exported; from
      // Android 13 on that has to be said when registering.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         BaseApplication.get().registerReceiver(INSTANCE, filter, Context.RECEIVER_EXPORTED);
      } else {
         BaseApplication.get().registerReceiver(INSTANCE, filter);
      }
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String tokenKeys = intent.getStringExtra("com.fenlerel.connect.client.auth.TOKEN_KEYS");
      // A broadcast carrying this app's own token keys needs no handling.
      if (Intrinsics.areEqual(tokenKeys, AccountManagerUtilsKt.getAuthPrefKey())) {
         return;
      }

      // Makes sure the accounts listener is registered.
      AccountsUpdateListener listener = AccountsUpdateListener.INSTANCE;
      // The flag is posted rather than set here, so it clears only after the main thread has run
      // everything already queued ahead of it.
      BaseApplication.mainHandler.post(ResetAccountsFlagTask.INSTANCE);
      BaseApplication.getLoginService().runIfSignedIn((Runnable) null);
   }
}
