package com.fenlerel.office;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.office.onlineDocs.AccountType;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.office.onlineDocs.accounts.BaseTryOpAccount;

import app.core2.BaseApplication;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The sign-in screen of a cloud account: it starts the sign-in of the account prepared with
 * prepareAccount (a new account, or a saved one signing in again) and stays until that sign-in
 * ends (the service code finishes it).
 */
public class AccountAuthActivity extends Activity {

    public enum AccAuthMode {
        /**
         * A new sign-in, with the service's sign-in screen.
         */
        Login,
        /**
         * A sign-in that renews the account's tokens.
         */
        Reauth
    }

    static final String EXTRA_ACCOUNT = "account";
    static final String EXTRA_TYPE = "type";
    static final String EXTRA_MODE = "mode";

    /**
     * Accounts handed over by prepareAccount, by their uri string.
     */
    static final ConcurrentHashMap<String, BaseAccount> prepared = new ConcurrentHashMap<>();

    @Nullable
    private static Intent lastRequest;

    @Nullable
    private static BaseAccount lastAccount;

    public static void prepareAccount(@NonNull BaseAccount account) {
        prepared.put(account.toString(), account);
    }

    /**
     * Opens the sign-in for the prepared account named accountKey (its uri string), of type.
     */
    public static void startAuthActivity(@Nullable String accountKey, @NonNull AccountType type, @NonNull AccAuthMode mode) {
        BaseApplication app = BaseApplication.get();
        Intent intent = new Intent(app, AccountAuthActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, accountKey);
        intent.putExtra(EXTRA_TYPE, type.name());
        intent.putExtra(EXTRA_MODE, mode.name());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        synchronized (AccountAuthActivity.class) {
            lastRequest = new Intent(intent);
        }
        app.startActivity(intent);
    }

    /**
     * Opens the sign-in for the account again.
     */
    public static void start(@NonNull BaseAccount account) {
        prepareAccount(account);
        startAuthActivity(account.toString(), account.getType(), AccAuthMode.Login);
    }

    /**
     * Opens the last requested sign-in again (after it failed); nothing when none was requested.
     */
    public static void startAuth() {
        Intent intent;
        BaseAccount last;
        synchronized (AccountAuthActivity.class) {
            intent = lastRequest != null ? new Intent(lastRequest) : null;
            last = lastAccount;
        }
        if (intent != null) {
            String key = intent.getStringExtra(EXTRA_ACCOUNT);
            if (last != null && key != null && key.equals(last.toString()))
                prepared.putIfAbsent(key, last);
            BaseApplication.get().startActivity(intent);
        }
    }

    @Nullable
    private BaseAccount account;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            return; // the sign-in already runs
        Intent intent = getIntent();
        String typeName = intent.getStringExtra(EXTRA_TYPE);
        AccountType type = typeName != null ? AccountType.valueOf(typeName) : null;
        String key = intent.getStringExtra(EXTRA_ACCOUNT);
        BaseAccount account = key != null ? prepared.remove(key) : null;
        if (account != null) {
            synchronized (AccountAuthActivity.class) {
                lastAccount = account;
            }
        }
        if (account == null || (type != null && account.getType() != type)) {
            finish();
            return;
        }
        this.account = account;
        startSignIn(account);
    }

    private void startSignIn(@NonNull BaseAccount account) {
        if (account instanceof BaseTryOpAccount)
            ((BaseTryOpAccount<?>) account).startSignIn(this);
        else
            finish();
    }

    /**
     * Leaving the screen gives the sign-in up: no sign-in opens for the account by itself again
     * until it is asked for.
     */
    @Override
    public void onBackPressed() {
        if (account != null && account.getName() != null)
            AccountMethods.get().addToAbortedLogins(account.toUri());
        super.onBackPressed();
    }
}
