package app.connect.account.auth;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.fenlerel.connect.client.utils.ConnectLog;
import connect.login.ConnectClientManager;
import connect.login.ConnectManager;
import com.fenlerel.connect.client.utils.ApiErrors;
import app.connect.remote.ErrorCallback;
import app.login.LoginDialogsActivity;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.common.io.ApiException;

/**
 * Completion handler for sign-out. On success it closes the settings and log-out dialogs before
 * signing in with the stored account's tokens; on failure it logs the error code and forwards the error.
 */
public final class SignOutCallback implements ErrorCallback {
   public final ConnectClientManager connect;
   public final Account account;
   public final ErrorCallback callback;
   public final AccountManager accountManager;

   public SignOutCallback(ConnectClientManager connect, Account account, ErrorCallback callback, AccountManager accountManager) {
      this.connect = connect;
      this.account = account;
      this.callback = callback;
      this.accountManager = accountManager;
   }

   @Override
   public final void handleError(ApiException error, boolean flag) {
      // A null error means success.
      if (error == null) {
         LoginDialogsActivity settingsActivity = this.connect.getLoginActivity();
         if (settingsActivity != null) {
            settingsActivity.dismissSettingsDialog();
         }
         LoginDialogsActivity logOutActivity = this.connect.getLoginActivity();
         if (logOutActivity != null) {
            logOutActivity.dismissLogOutDialog();
         }
         // With no account there is nothing to sign in with, so the callback is told of success
         // directly. With an account, signInWithStoredTokens receives the callback instead.
         if (this.account != null) {
            AccountManagerUtilsKt.signInWithStoredTokens(this.accountManager, (ConnectManager) this.connect, this.account, this.callback);
         } else if (this.callback != null) {
            this.callback.handleError(null, flag);
         }
      } else {
         ConnectLog.log(ApiErrors.getErrorCode(error));
         if (this.callback != null) {
            this.callback.handleError(error, flag);
         }
      }
   }
}
