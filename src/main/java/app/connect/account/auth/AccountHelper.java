/*
 * Finds the system account manager when the platform and configuration allow it, and reads or
 * saves the sign-in token through it. When it is not available, the code falls back to a local
 * token cache. getAccountManager is the gate that every other method here checks first. Before any
 * account work, the token and save paths touch the INSTANCE fields of the account and password
 * receivers, which registers them. notifyCallbacks hands a result to every queued error callback
 * on the main thread.
 */
package app.connect.account.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.app.Application;
import android.content.res.Resources;
import android.os.Build;

import app.core2.BaseApplication;
import connect.login.ConnectClientManager;
import connect.login.ConnectConfig;
import app.connect.remote.ErrorCallback;
import app.lib.base.ext.util.TimeUtils;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.client.connect.ApiTokenAndExpiration;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;

import java.util.List;

public final class AccountHelper {
   /**
    * Read once when the class loads and equal to the config value. When true, getAccountManager
    * returns null, so every caller takes the cache path.
    */
   public static final boolean accountAuthIgnored = !ConnectConfig.getBoolean("is-account-authenticator-ignored") ? false : true;

   /**
    * Posts each callback as its own CallbackInvokeTask rather than calling it, so callbacks always
    * run on the main handler even when this runs on another thread.
    */
   public static final void notifyCallbacks(List callbacks, ApiException error, boolean flag) {
      for (ErrorCallback callback : (List<ErrorCallback>) callbacks) {
         BaseApplication.mainHandler.post(new CallbackInvokeTask(callback, error, flag));
      }

      // The list is emptied right after posting, before the posted tasks run; the tasks hold their
      // own callback references. A callback added after this pass waits for the next notification.
      callbacks.clear();
   }

   public static final AccountManager getAccountManager() {
      AccountManager manager = null;
      try {
         // A manager is returned only on API 23 or later, when the config flag is off and the app
         // resource enables the authenticator. In every other case, or on any thrown error, it
         // returns null.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !accountAuthIgnored) {
            Application application = BaseApplication.get();
            Resources resources;
            boolean enabled = application != null
                  && (resources = application.getResources()) != null
                  && resources.getBoolean(R.bool.is_account_authenticator_enabled);
            if (enabled) {
               manager = AccountManager.get(BaseApplication.get());
            }
         }
      } catch (Throwable t) {
         // Errors are only reported, never rethrown, so callers just see null.
         Debug.reportNonFatal(t, TimeUtils.getStamp());
      }

      return manager;
   }

   public static final ApiTokenAndExpiration getStoredToken() {
      AccountManager manager = getAccountManager();
      ApiTokenAndExpiration expiration;
      if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         try {
            // Touching these forces their static registration.
            AccountChangeReceiver changeReceiver = AccountChangeReceiver.INSTANCE;
            AccountsUpdateListener updateListener = AccountsUpdateListener.INSTANCE;
            PasswordChangeReceiver passwordReceiver = PasswordChangeReceiver.INSTANCE;
            // The cache is consulted first even when the account manager is usable. The system
            // account is read only when the cache is empty.
            expiration = ConnectClientManager.loadTokenFromCache();
            if (expiration == null) {
               Account account = AccountManagerUtilsKt.getFenlerelAccount(manager, null, null);
               if (account == null) {
                  // Returning null here is final; the cache has already returned null just above.
                  return null;
               }
               expiration = AccountManagerUtilsKt.readApiTokenAndExpiration(manager, account, AccountManagerUtilsKt.getAuthPrefKey());
            }

            return expiration;
         } catch (Throwable t) {
            Debug.reportNonFatal(t, TimeUtils.getStamp());
         }
      }

      // Reached when there is no manager, on API below 23, or when the account lookup threw.
      expiration = ConnectClientManager.loadTokenFromCache();
      return expiration;
   }

   /**
    * Tells the other apps of the same account that its password changed. The extra carries this
    * app's token key, so this app's own PasswordChangeReceiver skips the broadcast.
    */
   public static final void sendPasswordChangeBroadcast() {
      Intent intent = new Intent("com.fenlerel.connect.client.auth.FENLEREL_PASSWORD_CHANGED")
            .putExtra("com.fenlerel.connect.client.auth.TOKEN_KEYS", AccountManagerUtilsKt.getAuthPrefKey())
            .setFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
      BaseApplication.get().sendBroadcast(intent);
   }

   /**
    * With a usable manager, the token, connection and flag all go to the app's system account and
    * nothing is cached. Otherwise, or if that throws, the auth preferences are cleared and the
    * token is cached locally.
    */
   public static final void saveToken(ConnectClientManager connect, ApiTokenAndExpiration expiration, boolean flag) {
      AccountManager manager = getAccountManager();
      if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         try {
            // Touching these forces their static registration.
            AccountChangeReceiver changeReceiver = AccountChangeReceiver.INSTANCE;
            AccountsUpdateListener updateListener = AccountsUpdateListener.INSTANCE;
            PasswordChangeReceiver passwordReceiver = PasswordChangeReceiver.INSTANCE;
            Account account = AccountManagerUtilsKt.getFenlerelAccount(manager, null, null);
            AccountManagerUtilsKt.updateAccountSession(manager, account, connect, expiration, flag);
            return;
         } catch (Throwable t) {
            Debug.reportNonFatal(t, TimeUtils.getStamp());
         }
      }

      // The clear runs before the store, so the cache is left holding only the new token.
      AccountManagerUtilsKt.clearAuthPreferences();
      ConnectClientManager.storeTokenCache(expiration);
   }
}
