/*
 * Listens for the password-changed broadcast that other apps on the same account send. When a
 * signed-in app receives one from another app, it rechecks its subscription. The receiver is
 * registered in the static block the first time INSTANCE is touched. AccountHelper and
 * SignInInvoker do that before account work.
 */
package app.connect.account.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.core2.BaseApplication;
import connect.login.BooleanFlag;
import app.lib.base.ext.util.TimeUtils;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PasswordChangeReceiver extends BroadcastReceiver {
   public static final PasswordChangeReceiver INSTANCE = new PasswordChangeReceiver();

   static {
      // Without an account manager the receiver is never registered, so on such devices this class
      // does nothing.
      if (AccountHelper.getAccountManager() != null) {
         IntentFilter filter = new IntentFilter("com.fenlerel.connect.client.auth.FENLEREL_PASSWORD_CHANGED");
         // Other apps of the same account send this action, so the receiver is exported; from
         // Android 13 on that has to be said when registering.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            BaseApplication.get().registerReceiver(INSTANCE, filter, Context.RECEIVER_EXPORTED);
         } else {
            BaseApplication.get().registerReceiver(INSTANCE, filter);
         }
      }

   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // Checked again at receive time because the manager can be unavailable. Receiving on API
      // below 23 is ignored.
      if (AccountHelper.getAccountManager() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         try {
            // Touching these forces their static registration.
            AccountChangeReceiver changeReceiver = AccountChangeReceiver.INSTANCE;
            AccountsUpdateListener updateListener = AccountsUpdateListener.INSTANCE;
            // A broadcast carrying this app's own token key was sent by this app through
            // sendPasswordChangeBroadcast, so it is skipped. A subscription check also needs the
            // user to be signed in.
            if (!Intrinsics.areEqual(intent.getStringExtra("com.fenlerel.connect.client.auth.TOKEN_KEYS"), AccountManagerUtilsKt.getAuthPrefKey())
                  && BaseApplication.getLoginService().isSignedIn()) {
               // A fresh BooleanFlag(false) is passed on each call, so no state is shared between
               // broadcasts.
               BaseApplication.getLoginService().checkSubscription(false, false, true, new BooleanFlag(false));
            }
         } catch (Throwable t) {
            // Any failure is only reported, so a bad broadcast cannot crash the receiver.
            Debug.reportNonFatal(t, TimeUtils.getStamp());
         }
      }

   }
}
