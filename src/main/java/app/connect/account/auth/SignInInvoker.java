/*
 * Serializes automatic sign-in so only one runs at a time. Every caller's callback is queued, and
 * ResetInvokeCallback notifies them all when the single run ends. The static inProgress and
 * pendingCallbacks fields are shared with ResetInvokeCallback, which clears the first and drains
 * the second.
 */
package app.connect.account.auth;

import android.accounts.AccountManager;
import android.os.Build;

import connect.login.ConnectClientManager;
import app.connect.remote.ErrorCallback;
import app.lib.base.ext.util.TimeUtils;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.List;

public final class SignInInvoker implements Function2<ConnectClientManager, ErrorCallback, Boolean> {
   public static boolean inProgress;
   public static final SignInInvoker INSTANCE = new SignInInvoker();
   public static final List<ErrorCallback> pendingCallbacks = new ArrayList<>();

   @Override
   public Boolean invoke(ConnectClientManager connect, ErrorCallback callback) {
      // Queued before the in-progress check, so a caller arriving mid-run is still notified when
      // that run completes.
      if (callback != null) {
         pendingCallbacks.add(callback);
      }

      // A second call during a run returns FALSE and starts nothing.
      if (inProgress) {
         return Boolean.FALSE;
      }

      inProgress = true;
      ResetInvokeCallback onDone = ResetInvokeCallback.INSTANCE;
      AccountManager manager = AccountHelper.getAccountManager();
      if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         try {
            // Touching these forces their static registration.
            AccountChangeReceiver changeReceiver = AccountChangeReceiver.INSTANCE;
            AccountsUpdateListener updateListener = AccountsUpdateListener.INSTANCE;
            PasswordChangeReceiver passwordReceiver = PasswordChangeReceiver.INSTANCE;
            // autoSignIn's result is returned directly. It receives onDone, which must eventually
            // run to clear inProgress.
            return AccountManagerUtilsKt.autoSignIn(manager, connect, onDone);
         } catch (Throwable t) {
            Debug.reportNonFatal(t, TimeUtils.getStamp());
         }
      }

      // With no manager, on API below 23, or after a failure, the run completes at once with no
      // error. Queued callbacks are notified and inProgress is reset.
      onDone.handleError(null, false);
      return Boolean.FALSE;
   }
}
