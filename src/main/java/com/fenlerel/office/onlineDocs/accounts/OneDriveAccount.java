package com.fenlerel.office.onlineDocs.accounts;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.office.AccountAuthActivity;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.onlineDocs.AccountType;

import app.about.AccountErrorHandler;
import app.accounts.files.FileEntry;
import cloud.zalneren.tasks.OneDriveAuthRunnable;
import cloud.zalneren.tasks.ThrowingFunction;

import java.io.IOException;

/**
 * A OneDrive account. Its client is the OneDrive SDK client wrapper (app.onedrive.OneDriveUploader)
 * that the OneDrive sign-in hands over; it is typed Object here so that the account does not need
 * the SDK to be loaded.
 */
public class OneDriveAccount extends BaseTryOpAccount<Object> {
    private static final long serialVersionUID = 1L;

    /**
     * Shows a sign-in error on the sign-in screen.
     */
    public interface AuthErrorHandler {
        void showError(Throwable th, Activity activity, boolean finishActivity);
    }

    /**
     * The signed-in SDK client wrapper; null until a sign-in completed.
     */
    @Nullable
    public transient Object client;
    /**
     * The sign-in request that completeAuth answers; null when none runs.
     */
    @Nullable
    private transient Object pendingAuth;

    public OneDriveAccount(@Nullable String name) {
        super(name);
    }

    @NonNull
    @Override
    public AccountType getType() {
        return AccountType.SkyDrive;
    }

    @Nullable
    @Override
    protected synchronized Object getClient() {
        return client;
    }

    @Override
    protected synchronized void onAuthLost() {
        client = null;
    }

    @Override
    public void startSignIn(@NonNull AccountAuthActivity activity) {
        activity.runOnUiThread(new OneDriveAuthRunnable(this, activity));
    }

    @SuppressWarnings("unchecked")
    public <C, R> R execute(boolean interactive, @NonNull ThrowingFunction<C, R> fn) throws IOException {
        return runWithClient(interactive, c -> fn.apply((C) c));
    }

    /**
     * Starts the OneDrive sign-in for this account from the sign-in screen. silent asks for a
     * sign-in without any screen (a refresh). The OneDrive SDK's own sign-in is not part of this
     * build, so the attempt ends at once with an error that says so.
     */
    @MainThread
    public void authenticate(@NonNull AccountAuthActivity activity, boolean silent) {
        Object request = new Object();
        synchronized (this) {
            setAuthActivity(activity);
            pendingAuth = request;
        }
        completeAuth(request, new UnsupportedOperationException("OneDrive sign-in is not available in this build"));
    }

    /**
     * The end of the sign-in started for request: without an error the account is added; with one
     * the error is shown on the sign-in screen, which then closes. Answers for another request
     * than the pending one are ignored.
     */
    @MainThread
    public void completeAuth(@Nullable Object request, @Nullable Exception error) {
        AccountAuthActivity activity;
        synchronized (this) {
            if (request != pendingAuth)
                return;
            pendingAuth = null;
            activity = getAuthActivity();
            setAuthActivity(null);
        }
        if (error == null && client != null) {
            AccountMethods.get().handleAddAccount(this);
            if (activity != null)
                activity.finish();
        } else {
            AccountErrorHandler.INSTANCE.showError(error, activity, true);
        }
    }

    @NonNull
    @Override
    public FileEntry[] listFolder(@NonNull Uri folderUri, boolean useCache) throws Throwable {
        throw new UnsupportedOperationException("OneDrive listing needs the OneDrive SDK stand-in");
    }
}
