package com.fenlerel.office.onlineDocs.accounts;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.office.AccountAuthActivity;
import com.fenlerel.office.onlineDocs.AccountType;
import com.fenlerel.office.onlineDocs.NoAccountException;

import app.core2.BaseApplication;
import cloud.zalneren.tasks.ThrowingFunction;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * An account whose service calls all go through one signed-in client of type T. runWithClient is
 * the one way in; the per-service forms (callWithHelper, withClient, executeTask, execute) call it.
 */
public abstract class BaseTryOpAccount<T> extends BaseAccount {
    private static final long serialVersionUID = 1L;

    /**
     * Preferences that point a service at another host (a loopback replacement server). A missing
     * key means the service's own host.
     */
    public static final String HOSTS_PREFS = "cloud_service_hosts";

    /**
     * The sign-in screen showing for this account, held weakly; null when none is.
     */
    @Nullable
    public transient WeakReference<AccountAuthActivity> authActivityRef;

    protected BaseTryOpAccount(@Nullable String name) {
        super(name);
    }

    /**
     * The host and port ("127.0.0.1:8080") set for this type of account, or null for the service's
     * own host.
     */
    @Nullable
    public static String getServiceHost(@NonNull AccountType type) {
        SharedPreferences prefs = BaseApplication.get().getSharedPreferences(HOSTS_PREFS, 0);
        return prefs.getString(type.authority, null);
    }

    /**
     * The signed-in client, made on first use; null when the account holds no usable sign-in.
     */
    @Nullable
    protected abstract T getClient() throws IOException;

    /**
     * Forgets the sign-in after the service refused it.
     */
    protected abstract void onAuthLost();

    /**
     * True when t says that the service refused the sign-in (an expired or revoked token).
     */
    protected boolean isAuthError(@NonNull Throwable t) {
        return false;
    }

    public synchronized void setAuthActivity(@Nullable AccountAuthActivity activity) {
        authActivityRef = activity != null ? new WeakReference<>(activity) : null;
    }

    @Nullable
    public synchronized AccountAuthActivity getAuthActivity() {
        WeakReference<AccountAuthActivity> ref = authActivityRef;
        return ref != null ? ref.get() : null;
    }

    /**
     * Starts the service's own sign-in from the account's sign-in screen; the service code ends
     * the screen when the sign-in is over.
     */
    public abstract void startSignIn(@NonNull AccountAuthActivity activity);

    /**
     * Opens the account's sign-in screen.
     */
    public void startLogin() {
        AccountAuthActivity.prepareAccount(this);
        AccountAuthActivity.startAuthActivity(toString(), getType(), AccountAuthActivity.AccAuthMode.Login);
    }

    /**
     * Runs fn with the client. Without a usable sign-in it throws NoAccountException, after opening
     * the sign-in screen when interactive is true. I/O and unchecked errors pass through; anything
     * else is wrapped in an IOException.
     */
    public <R> R runWithClient(boolean interactive, @NonNull ThrowingFunction<T, R> fn) throws IOException {
        T client = getClient();
        if (client == null) {
            if (interactive)
                startLogin();
            throw new NoAccountException();
        }
        try {
            return fn.apply(client);
        } catch (Throwable t) {
            if (isAuthError(t)) {
                onAuthLost();
                if (interactive)
                    startLogin();
                throw new NoAccountException();
            }
            if (t instanceof IOException)
                throw (IOException) t;
            if (t instanceof RuntimeException)
                throw (RuntimeException) t;
            if (t instanceof Error)
                throw (Error) t;
            throw new IOException(t);
        }
    }
}
