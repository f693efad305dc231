/*
 * Run on the authenticator activity after its progress phase. It hides the progress bar and shows
 * the login dialog, and finishes the activity when the dialog closes.
 */
package app.connect.account.auth;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;

import app.core2.BaseApplication;
import com.facebook.R;
import com.fenlerel.connect.client.auth.AccountAuthenticatorActivity;

public final class ShowProgressTask implements Runnable {
   public final AccountAuthenticatorActivity activity;
   public final String accountName;

   public ShowProgressTask(AccountAuthenticatorActivity activity, String accountName) {
      this.activity = activity;
      this.accountName = accountName;
   }

   @Override
   public final void run() {
      // Does nothing when the activity is finishing or destroyed, so no dialog is opened on a dead
      // window.
      if (!this.activity.isFinishingOrDestroyed()) {
         View view = this.activity.findViewById(R.id.progress_bar);
         ((ProgressBar) view).setVisibility(View.GONE);
         Dialog dialog = BaseApplication.getLoginService().showLoginDialog(false, false, true);
         // If the login service returns no dialog, the activity is finished at once so the screen
         // does not stay open with no dialog showing.
         if (dialog != null) {
            dialog.setOnDismissListener(new SessionDismissListener(this.activity, this.accountName));
         } else {
            this.activity.finish();
         }
      }
   }
}
