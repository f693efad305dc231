/*
 * A dialog dismiss listener that finishes the given authenticator activity, so that closing the
 * dialog also closes the screen.
 */
package app.connect.account.auth;

import android.content.DialogInterface;

import com.fenlerel.connect.client.auth.AccountAuthenticatorActivity;

public final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
   public final AccountAuthenticatorActivity activity;

   public FinishOnDismissListener(AccountAuthenticatorActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onDismiss(DialogInterface dialog) {
      this.activity.finish();
   }
}
