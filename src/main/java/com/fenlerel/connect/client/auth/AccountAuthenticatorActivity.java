/*
 * Activity that shows an authenticator layout on creation. It then either tells the user that an
 * account already exists or starts a progress task for the signed-in account.
 * showAccountDialogIfNeeded shows that dialog only on API 23 or later, only with an account
 * manager available, and only when AccountManagerUtilsKt.getFenlerelAccount returns an account. It
 * also hides the progress bar, and the dialog finishes the activity when dismissed. Any thrown
 * error is reported as non-fatal and counts as no dialog. On a false result, onCreate runs a
 * ShowProgressTask through runIfSignedIn with the current account name.
 */
package com.fenlerel.connect.client.auth;

import android.accounts.AccountManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.facebook.R;
import com.fenlerel.android.ui.Debug;

import app.lib.base.ext.util.TimeUtils;
import app.connect.account.auth.AccountsUpdateListener;
import app.connect.account.auth.AccountHelper;
import app.connect.account.auth.FinishOnDismissListener;
import app.connect.account.auth.PasswordChangeReceiver;
import app.connect.account.auth.ShowProgressTask;
import app.core2.BaseApplication;
import app.login.LoginDialogsActivity;
import com.fenlerel.office.util.DialogUtils;

public final class AccountAuthenticatorActivity extends LoginDialogsActivity {
    public static final int DEFAULT_INDEX;

    static {
        DEFAULT_INDEX = 0;
    }

    public final boolean showAccountDialogIfNeeded() {
        final AccountManager am = AccountHelper.getAccountManager();
        // Below API 23 this returns false, so onCreate falls back to the progress task.
        if (am == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            // make sure the account singletons are loaded
            app.connect.account.auth.AccountChangeReceiver changeListener = app.connect.account.auth.AccountChangeReceiver.INSTANCE;
            AccountsUpdateListener updateListener = AccountsUpdateListener.INSTANCE;
            PasswordChangeReceiver passwordReceiver = PasswordChangeReceiver.INSTANCE;
            if (AccountManagerUtilsKt.getFenlerelAccount(am, null, null) != null) {
                View progressBar = findViewById(R.id.progress_bar);
                ((ProgressBar) progressBar).setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(com.fenlerel.filemano.R.string.fenlerel_account_singleton);
                builder.setPositiveButton(com.fenlerel.filemano.R.string.ok, null);
                builder.setOnDismissListener(new FinishOnDismissListener(this));
                // A touch outside the activity's window also finishes it.
                setFinishOnTouchOutside(true);
                // Whatever showDialog returns decides whether onCreate goes on to start the
                // progress task.
                return DialogUtils.showDialog(builder.create());
            } else {
                return false;
            }

        } catch (Throwable th) {
            Debug.reportNonFatal(th, TimeUtils.getStamp());

            return false;
        }
    }


    /**
     * True when the activity is finishing or has already been destroyed.
     */
    public final boolean isFinishingOrDestroyed() {
        return isFinishing() || isDestroyed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.fenlerel.filemano.R.layout.authenticator);
        if (!showAccountDialogIfNeeded()) {
            String loginKey = BaseApplication.getLoginService().getAccountName();
            BaseApplication.getLoginService().runIfSignedIn(new ShowProgressTask(this, loginKey));
        }
    }
}
