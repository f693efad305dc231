/*
 * A runnable that carries the state of one sign-in attempt over a stored token list. When run, it
 * asks signInFromTokenList to continue at the next attempt index. The same error, flag and final
 * callback travel along, so posting the task defers the retry without losing the result it has to
 * report.
 */
package app.connect.account.auth;

import android.accounts.Account;
import android.accounts.AccountManager;

import connect.login.ConnectClientManager;
import app.connect.remote.ErrorCallback;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.common.io.ApiException;

import java.util.List;

public final class RetrySignInTask implements Runnable {
   public final AccountManager accountManager;
   public final ConnectClientManager connect;
   public final Account account;
   public final List tokenKeys;
   public final int attempt;
   public final ApiException error;
   public final boolean flag;
   public final ErrorCallback callback;

   public RetrySignInTask(AccountManager accountManager, ConnectClientManager connect, Account account, List tokenKeys, int attempt, ApiException error, boolean flag, ErrorCallback callback) {
      this.accountManager = accountManager;
      this.connect = connect;
      this.account = account;
      this.tokenKeys = tokenKeys;
      this.attempt = attempt;
      this.error = error;
      this.flag = flag;
      this.callback = callback;
   }

   @Override
   public final void run() {
      // Increments the attempt here. A task built with attempt 0 calls signInFromTokenList with 1.
      AccountManagerUtilsKt.signInFromTokenList(this.accountManager, this.connect, this.account, this.tokenKeys, this.attempt + 1, this.error, this.flag, this.callback);
   }
}
