/*
 * Broadcast receiver that reacts only to the system's LOGIN_ACCOUNTS_CHANGED action. When running
 * on API 23 or later with an account manager available, it reads every account of the type from
 * getFenlerelAccountType and passes them to the shared AccountsUpdateListener. Other actions,
 * older platforms and a missing manager are ignored, and any thrown error is reported as non-fatal
 * instead of escaping onReceive.
 */
package com.fenlerel.connect.client.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenlerel.android.ui.Debug;

import app.lib.base.ext.util.TimeUtils;
import app.connect.account.auth.AccountsUpdateListener;
import app.connect.account.auth.AccountHelper;
import app.connect.account.auth.PasswordChangeReceiver;

public final class AccountChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"android.accounts.LOGIN_ACCOUNTS_CHANGED".equals(intent.getAction())) {
            return;
        }
        AccountManager am = AccountHelper.getAccountManager();
        if (am == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            // make sure the account singletons are loaded
            app.connect.account.auth.AccountChangeReceiver changeListener = app.connect.account.auth.AccountChangeReceiver.INSTANCE;
            AccountsUpdateListener updateListener = AccountsUpdateListener.INSTANCE;
            PasswordChangeReceiver passwordReceiver = PasswordChangeReceiver.INSTANCE;
            // The array is empty when no such account remains, and the listener still receives it.
            Account[] accounts = am.getAccountsByType(AccountManagerUtilsKt.getFenlerelAccountType());
            updateListener.onAccountsUpdated(accounts);
        } catch (Throwable th) {
            Debug.reportNonFatal(th, TimeUtils.getStamp());
        }
    }
}
