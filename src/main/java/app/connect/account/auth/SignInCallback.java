/*
 * Handles the result of one attempt in the stored-token sign-in loop. On success it closes any
 * login dialogs and reports success to the final callback. On failure it logs the error code and
 * starts the next attempt with the same account, token list and callback.
 */
package app.connect.account.auth;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.fenlerel.connect.client.utils.ConnectLog;
import connect.login.ConnectClientManager;
import com.fenlerel.connect.client.utils.ApiErrors;
import app.connect.remote.ErrorCallback;
import app.login.LoginDialogsActivity;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.common.io.ApiException;

import java.util.List;

public final class SignInCallback implements ErrorCallback {
   public final ConnectClientManager connect;
   public final ErrorCallback callback;
   public final AccountManager accountManager;
   public final Account account;
   public final List tokenKeys;
   public final int attempt;

   public SignInCallback(ConnectClientManager connect, ErrorCallback callback, AccountManager accountManager, Account account, List tokenKeys, int attempt) {
      this.connect = connect;
      this.callback = callback;
      this.accountManager = accountManager;
      this.account = account;
      this.tokenKeys = tokenKeys;
      this.attempt = attempt;
   }

   @Override
   public final void handleError(ApiException error, boolean flag) {
      // A null error means success. The final callback is given null, and the flag is passed
      // through.
      if (error == null) {
         LoginDialogsActivity activity = this.connect.getLoginActivity();
         if (activity != null) {
            activity.dismissShownDialogs();
         }
         if (this.callback != null) {
            this.callback.handleError(null, flag);
         }
      } else {
         // On failure the final callback is not called here; it travels with the retry. For
         // example, a failure at attempt 2 continues at attempt 3 with this error.
         ConnectLog.log(ApiErrors.getErrorCode(error));
         // Try the next stored token.
         AccountManagerUtilsKt.signInFromTokenList(this.accountManager, this.connect, this.account, this.tokenKeys, this.attempt + 1, error, flag, this.callback);
      }
   }
}
