/*
 * When the login dialog closes, tells the login service whether the signed-in account name now
 * differs from the one captured when the screen opened, then finishes the activity.
 */
package app.connect.account.auth;

import android.content.DialogInterface;

import app.core2.BaseApplication;
import com.fenlerel.connect.client.auth.AccountAuthenticatorActivity;
import com.fenlerel.login.ILogin;
import kotlin.jvm.internal.Intrinsics;

public final class SessionDismissListener implements DialogInterface.OnDismissListener {
   public final AccountAuthenticatorActivity activity;
   public final String accountName;

   public SessionDismissListener(AccountAuthenticatorActivity activity, String accountName) {
      this.activity = activity;
      this.accountName = accountName;
   }

   @Override
   public final void onDismiss(DialogInterface dialog) {
      ILogin login = BaseApplication.getLoginService();
      // Reports whether the signed-in account differs from the one this screen was opened with.
      login.notifyAccountChanged(!Intrinsics.areEqual(this.accountName, login.getAccountName()));
      // Finished only after notifying, so the check sees the account state from after the dialog
      // closed.
      this.activity.finish();
   }
}
