package com.fenlerel.office.onlineDocs.accounts;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.office.AccountAuthActivity;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.onlineDocs.AccountType;

import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.OneDriveErrorCodes;

import app.about.AccountErrorHandler;
import app.about.OneDriveEntryFactory;
import app.about.OneDriveFolderCreator;
import app.about.OneDriveFolderLoader;
import app.about.OneDriveStreamUploader;
import app.accounts.files.FileEntry;
import app.onedrive.OneDriveUploader;
import cloud.zalneren.tasks.OneDriveAuthRunnable;
import cloud.zalneren.tasks.OneDriveCallback;
import cloud.zalneren.tasks.ThrowingFunction;
import e.l.a.c.d_2;
import e.l.a.d.o_2;

import java.io.IOException;
import java.io.InputStream;

/**
 * A OneDrive account. Its client is the OneDrive SDK client wrapper (app.onedrive.OneDriveUploader)
 * made from the token that the OneDrive sign-in hands over.
 */
public class OneDriveAccount extends BaseTryOpAccount<OneDriveUploader> {
    private static final long serialVersionUID = 1L;

    /**
     * The service's own address; a "skydrive" entry of the preferences "cloud_service_hosts"
     * points the account at another host (a loopback replacement server).
     */
    private static final String SERVICE_URL = "https://api.onedrive.com/v1.0";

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
    public transient OneDriveUploader client;
    /**
     * The token of the last sign-in, kept with the account.
     */
    @Nullable
    private String _accessToken;
    /**
     * The sign-in request that completeAuth answers; null when none runs.
     */
    @Nullable
    private transient d_2 pendingAuth;

    public OneDriveAccount(@Nullable String name) {
        super(name);
    }

    @NonNull
    @Override
    public AccountType getType() {
        return AccountType.SkyDrive;
    }

    /**
     * The base url of the OneDrive API, or null when no replacement host is set: the sign-in
     * stand-in cannot sign in to Microsoft's own service.
     */
    @Nullable
    private static String getServiceUrl() {
        String host = getServiceHost(AccountType.SkyDrive);
        return host != null ? "http://" + host + "/v1.0" : null;
    }

    @Nullable
    @Override
    protected synchronized OneDriveUploader getClient() {
        if (client == null && _accessToken != null) {
            String url = getServiceUrl();
            OneDriveUploader uploader = new OneDriveUploader(this);
            uploader.client = new o_2(url != null ? url : SERVICE_URL, _accessToken);
            client = uploader;
        }
        return client;
    }

    @Override
    protected synchronized void onAuthLost() {
        client = null;
        _accessToken = null;
    }

    @Override
    protected boolean isAuthError(@NonNull Throwable t) {
        return t instanceof ClientException && ((ClientException) t).a(OneDriveErrorCodes.Unauthenticated);
    }

    @Override
    public void startSignIn(@NonNull AccountAuthActivity activity) {
        activity.runOnUiThread(new OneDriveAuthRunnable(this, activity));
    }

    public <R> R execute(boolean interactive, @NonNull ThrowingFunction<OneDriveUploader, R> fn) throws IOException {
        return runWithClient(interactive, fn);
    }

    /**
     * Starts the OneDrive sign-in for this account from the sign-in screen. silent asks for a
     * sign-in without any screen (a refresh); the sign-in stand-in shows none either way. Without a
     * replacement host the attempt ends at once with an error that says so.
     */
    @MainThread
    public void authenticate(@NonNull AccountAuthActivity activity, boolean silent) {
        String url = getServiceUrl();
        d_2 request = new d_2(url != null ? url : SERVICE_URL);
        synchronized (this) {
            setAuthActivity(activity);
            pendingAuth = request;
        }
        if (url == null) {
            completeAuth(request, new UnsupportedOperationException("OneDrive sign-in needs a replacement host (cloud_service_hosts)"));
            return;
        }
        request.a(new OneDriveCallback(this, request));
    }

    /**
     * The end of the sign-in started for request: without an error the account takes the
     * signed-in client (and the user's name, when it has none yet) and is added; with one the error
     * is shown on the sign-in screen, which then closes. Answers for another request than the
     * pending one are ignored.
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
            d_2 done = (d_2) request;
            if (error == null && done.a != null) {
                if (_name == null)
                    _name = done.b;
                _accessToken = done.a.token;
                client = null;
            }
        }
        if (error == null && getClient() != null) {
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
        return (FileEntry[]) execute(true, new OneDriveFolderLoader(AccountMethods.get(), folderUri));
    }

    @Nullable
    @Override
    public FileEntry getEntry(@NonNull Uri uri) throws Throwable {
        return execute(true, new OneDriveEntryFactory(AccountMethods.get(), uri));
    }

    @NonNull
    @Override
    public FileEntry createFolder(@NonNull Uri parentUri, @NonNull String name) throws Throwable {
        return (FileEntry) execute(true, new OneDriveFolderCreator(AccountMethods.get(), parentUri, name));
    }

    @NonNull
    @Override
    public FileEntry uploadStream(@NonNull Uri parentUri, @NonNull String name, @NonNull InputStream stream,
                                  @Nullable String mimeType, long size) throws Throwable {
        return (FileEntry) execute(true, new OneDriveStreamUploader(AccountMethods.get(), parentUri, stream, name));
    }
}
