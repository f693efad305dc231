package com.fenlerel.office.onlineDocs.accounts;

import com.fenlerel.box.BoxAccountEntry;
import cloud.zalneren.tasks.BoxSearchEntries;
import java.util.Set;
import java.util.List;
import java.util.ArrayList;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.auth.OAuthActivity;
import com.fenlerel.box.login.CommandeeredBoxSession;
import com.fenlerel.box.login.CommandeeredOAuthActivity;
import com.fenlerel.office.AccountAuthActivity;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.onlineDocs.AccountType;

import app.about.AccountErrorHandler;
import app.about.BoxFileEntryLoader;
import app.about.BoxFileUpload;
import app.about.BoxFolderLister;
import app.about.BoxFolderLoader;
import app.accounts.files.FileEntry;
import app.box.auth.BoxAuthStorage;
import app.box.content.BoxContentHelper;
import app.core2.BaseApplication;
import cloud.zalneren.tasks.BoxAuthListener;
import cloud.zalneren.tasks.BoxLoginFinisher;
import cloud.zalneren.tasks.ThrowingFunction;

import java.io.IOException;
import java.io.InputStream;

/**
 * A Box account on the Box content SDK. The SDK keeps the tokens in the account's own storage
 * (BoxAuthStorage); the session (CommandeeredBoxSession) opens the app's sign-in screen.
 */
public class BoxAccount extends BaseTryOpAccount<BoxContentHelper> {
    private static final long serialVersionUID = 1L;

    /**
     * Waits for the end of a sign-in started from the sign-in screen.
     */
    public interface AuthCallback {
    }

    /**
     * Shows a sign-in error on the sign-in screen; as the account's AuthCallback it also marks a
     * sign-in whose success adds the account (BoxLoginFinisher).
     */
    public interface AuthErrorHandler extends AuthCallback {
        void showError(Throwable th, Activity activity, boolean finishActivity);
    }

    /**
     * Set while a sign-in from the add-account screen runs; BoxLoginFinisher takes it.
     */
    @Nullable
    public transient AuthCallback authCallback;
    @Nullable
    private transient CommandeeredBoxSession session;
    /**
     * Names the account's own preferences, where the SDK keeps its tokens (PrefsContextWrapper).
     */
    @NonNull
    private final String _storageId = java.util.UUID.randomUUID().toString();

    public BoxAccount(@Nullable String name) {
        super(name);
    }

    @NonNull
    @Override
    public AccountType getType() {
        return AccountType.BoxNet;
    }

    @NonNull
    public String getStorageId() {
        return _storageId;
    }

    @NonNull
    public synchronized CommandeeredBoxSession getSession() {
        if (session == null) {
            CommandeeredBoxSession s = new CommandeeredBoxSession(this, new BoxAuthStorage(this));
            s.setSessionAuthListener(new BoxAuthListener(this, s));
            session = s;
        }
        return session;
    }

    @Nullable
    @Override
    protected BoxContentHelper getClient() {
        CommandeeredBoxSession s = getSession();
        BoxAuthentication.BoxAuthenticationInfo info = s.getAuthInfo();
        if (info == null || info.accessToken() == null)
            return null;
        BoxContentHelper helper = new BoxContentHelper(this);
        helper.session = s;
        return helper;
    }

    @Override
    protected synchronized void onAuthLost() {
        if (session != null)
            session.logout();
        session = null;
    }

    /**
     * Starts the SDK's sign-in on the session, which opens the app's sign-in screen.
     */
    @Override
    public void startLogin() {
        getSession().authenticate(BaseApplication.get());
    }

    /**
     * Opens the SDK's sign-in screen, in the app's form that reports a closed screen as a failure.
     */
    @Override
    public void startSignIn(@NonNull AccountAuthActivity activity) {
        synchronized (this) {
            authCallback = AccountErrorHandler.INSTANCE;
        }
        setAuthActivity(activity);
        Intent oauth = OAuthActivity.createOAuthActivityIntent(activity, getSession(), false);
        oauth.setClass(activity, CommandeeredOAuthActivity.class);
        activity.startActivity(oauth);
    }

    public <R> R callWithHelper(boolean interactive, @NonNull ThrowingFunction<BoxContentHelper, R> fn) throws IOException {
        return runWithClient(interactive, fn);
    }

    /**
     * The SDK's answer to a sign-in: info on success, ex on failure or sign-out. The account takes
     * the Box login as its name, and the sign-in is finished on the main thread.
     */
    public static void handleAuthResult(@NonNull BoxAccount account, @NonNull CommandeeredBoxSession session,
                                        @Nullable BoxAuthentication.BoxAuthenticationInfo info, @Nullable Exception ex) {
        boolean failed = info == null || ex != null;
        if (!failed && info.getUser() != null && info.getUser().getLogin() != null)
            account._name = info.getUser().getLogin();
        BaseApplication.mainHandler.post(new BoxLoginFinisher(account, failed, ex));
    }

    /**
     * The end of a sign-in that nothing waited for: a good one saves the account with its new
     * tokens; a failed one drops the session.
     */
    public void onAuthFinished(boolean isFailure) {
        if (isFailure) {
            synchronized (this) {
                session = null;
            }
        } else if (AccountMethods.get().accountExist(toUri())) {
            AccountMethods.get().save(this);
        }
    }

    @NonNull
    @Override
    public FileEntry[] listFolder(@NonNull Uri folderUri, boolean useCache) throws Throwable {
        return (FileEntry[]) callWithHelper(true, new BoxFolderLister(folderUri));
    }

    @Nullable
    @Override
    public FileEntry getEntry(@NonNull Uri uri) throws Throwable {
        return (FileEntry) callWithHelper(true, new BoxFileEntryLoader(uri));
    }

    /**
     * The child folder named name, made when it is missing.
     */
    @NonNull
    @Override
    public FileEntry createFolder(@NonNull Uri parentUri, @NonNull String name) throws Throwable {
        return (FileEntry) callWithHelper(true, new BoxFolderLoader(parentUri, name));
    }

    @NonNull
    @Override
    public FileEntry uploadStream(@NonNull Uri parentUri, @NonNull String name, @NonNull InputStream stream,
                                  @Nullable String mimeType, long size) throws Throwable {
        return (FileEntry) callWithHelper(true, new BoxFileUpload(parentUri, stream, name));
    }

    @Override
    public boolean isSearchSupported() {
        return true;
    }

    /**
     * The Box files with one of the extensions (Box's search takes no mime types); none found is an
     * empty list.
     */
    @NonNull
    @Override
    public List<FileEntry> searchByType(@Nullable Set<String> extensions, @Nullable Set<String> mimeTypes,
                                        @Nullable Set<String> excludedMimeTypes) throws IOException {
        List<BoxAccountEntry> found = callWithHelper(true, new BoxSearchEntries(extensions));
        return found != null ? new ArrayList<>(found) : new ArrayList<>();
    }
}
