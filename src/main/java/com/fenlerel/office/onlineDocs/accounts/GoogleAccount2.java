package com.fenlerel.office.onlineDocs.accounts;

import cloud.zalneren.tasks.GDriveFileLister;
import java.util.Set;
import java.util.List;
import java.util.ArrayList;
import android.app.Activity;
import android.net.Uri;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.office.AccountAuthActivity;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.onlineDocs.AccountType;

import app.about.AccountErrorHandler;
import app.about.GDriveAccountLoader;
import app.about.GDriveFolderCreator;
import app.about.GDriveFolderLoader;
import app.about.GDriveUploader;
import app.accounts.files.FileEntry;
import app.backup.FileManagerUtils;
import app.gdrive.DriveService;
import app.gdrive.auth.AuthFlow;
import cloud.zalneren.tasks.GoogleAccountHolder;
import cloud.zalneren.tasks.ThrowingFunction;

import java.io.IOException;
import java.io.InputStream;

/**
 * A Google Drive account. The OAuth tokens from the sign-in (AuthFlow, AuthFinisher) are the saved
 * state; the Drive client (DriveService) is made from the access token on first use.
 */
public class GoogleAccount2 extends BaseTryOpAccount<DriveService> {
    private static final long serialVersionUID = 1L;

    /**
     * Shows a sign-in error on the sign-in screen.
     */
    public interface AuthErrorHandler {
        void showError(Throwable th, Activity activity, boolean finishActivity);
    }

    @Nullable
    private String _accessToken;
    @Nullable
    private String _refreshToken;
    @Nullable
    private transient DriveService service;
    /**
     * The error of the last sign-in; null after a good one.
     */
    @Nullable
    public transient IOException authError;

    public GoogleAccount2(@Nullable String email) {
        super(email);
    }

    @NonNull
    @Override
    public AccountType getType() {
        return AccountType.Google;
    }

    @Nullable
    @Override
    protected synchronized DriveService getClient() {
        if (service == null && _accessToken != null) {
            DriveService s = new DriveService(this);
            s.initDriveApi(_accessToken);
            service = s;
        }
        return service;
    }

    @Override
    protected synchronized void onAuthLost() {
        _accessToken = null;
        service = null;
    }

    @Nullable
    public String getRefreshToken() {
        return _refreshToken;
    }

    /**
     * Google's sign-in page in the app's sign-in dialog; AuthFinisher takes its answer.
     */
    @Override
    public void startSignIn(@NonNull AccountAuthActivity activity) {
        setAuthActivity(activity);
        AuthFlow flow = new AuthFlow();
        synchronized (flow) {
            flow.pending = new GoogleAccountHolder(this);
        }
        flow.startAuthorization(FileManagerUtils.getGoogleClientId(), AuthFlow.SCOPES,
                "http://localhost", getName(), flow.callback);
        flow.startSignIn(activity);
    }

    public <R> R executeTask(boolean interactive, @NonNull ThrowingFunction<DriveService, R> fn) throws IOException {
        return runWithClient(interactive, fn);
    }

    /**
     * Takes the sign-in's answer: valid when it gave an e-mail and an access token, and, for an
     * account that already has a name, the same e-mail. A valid answer becomes the account's
     * tokens (and its name).
     */
    public synchronized boolean isValid(@Nullable String email, @Nullable String accessToken, @Nullable String refreshToken) {
        if (email == null || accessToken == null)
            return false;
        if (_name != null && !_name.equalsIgnoreCase(email))
            return false;
        _name = email;
        _accessToken = accessToken;
        if (refreshToken != null)
            _refreshToken = refreshToken;
        service = null;
        return true;
    }

    public synchronized void setAuthError(@Nullable IOException error) {
        authError = error;
    }

    /**
     * The end of a sign-in, on the main thread: a good one adds the account; a failed one shows
     * its error on the sign-in screen, which then closes.
     */
    @MainThread
    public void onAuthFinished(boolean failed, @Nullable Exception error) {
        AccountAuthActivity activity = getAuthActivity();
        setAuthActivity(null);
        if (!failed) {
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
        return (FileEntry[]) executeTask(true, new GDriveFolderLoader(AccountMethods.get(), folderUri));
    }

    @Nullable
    @Override
    public FileEntry getEntry(@NonNull Uri uri) throws Throwable {
        return (FileEntry) executeTask(true, new GDriveAccountLoader(AccountMethods.get(), uri));
    }

    @NonNull
    @Override
    public FileEntry createFolder(@NonNull Uri parentUri, @NonNull String name) throws Throwable {
        return (FileEntry) executeTask(true, new GDriveFolderCreator(AccountMethods.get(), parentUri, name));
    }

    /**
     * The Drive file named name in the folder is replaced, else made; mimeType is the file's type.
     */
    @NonNull
    @Override
    public FileEntry uploadStream(@NonNull Uri parentUri, @NonNull String name, @NonNull InputStream stream,
                                  @Nullable String mimeType, long size) throws Throwable {
        return (FileEntry) executeTask(true, new GDriveUploader(AccountMethods.get(), stream, name, mimeType, size, parentUri));
    }

    @Override
    public boolean isSearchSupported() {
        return true;
    }

    /**
     * The Drive files with one of the mime types or extensions, minus the excluded mime types.
     */
    @NonNull
    @Override
    public List<FileEntry> searchByType(@Nullable Set<String> extensions, @Nullable Set<String> mimeTypes,
                                        @Nullable Set<String> excludedMimeTypes) throws IOException {
        List<FileEntry> found = new ArrayList<>(executeTask(true, new GDriveFileLister(mimeTypes, extensions)));
        if (excludedMimeTypes != null)
            found.removeIf(e -> excludedMimeTypes.contains(e.getMimeType()));
        return found;
    }
}
