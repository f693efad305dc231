package com.fenlerel.office.onlineDocs.accounts;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;
import com.fenlerel.dropbox.DropboxListEntry;
import com.fenlerel.dropbox.MsDropboxAuthActivity;
import com.fenlerel.office.AccountAuthActivity;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.onlineDocs.AccountType;

import app.about.DropboxCreateFolderCall;
import app.about.DropboxEntryFactory;
import app.about.DropboxFolderLoader;
import app.about.DropboxUpload;
import app.accounts.files.FileEntry;
import app.tasks.BgThread;
import cloud.zalneren.tasks.DropboxAccountLoader;
import cloud.zalneren.tasks.ThrowingFunction;
import replacement.dropbox.LoopbackHttpRequestor;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * A Dropbox account on the Dropbox SDK. The OAuth2 token is the saved state; the client is made
 * from it on first use. A uri account://dropbox/name/a/b names the Dropbox path "/a/b".
 */
public class DropBoxAcc2 extends BaseTryOpAccount<DbxClientV2> {
    private static final long serialVersionUID = 1L;

    @Nullable
    private String _accessToken;
    /**
     * The signed-in client; null until the account has a token.
     */
    @Nullable
    public transient DbxClientV2 client;

    public DropBoxAcc2(@Nullable String name) {
        super(name);
    }

    @NonNull
    @Override
    public AccountType getType() {
        return AccountType.DropBox;
    }

    /**
     * The app key from its resource: the key alone, also when written as the "db-" redirect scheme.
     */
    @NonNull
    public static String resolveAppKey(@NonNull String key) {
        key = key.trim();
        return key.startsWith("db-") ? key.substring(3) : key;
    }

    @Nullable
    @Override
    protected synchronized DbxClientV2 getClient() {
        if (client == null && _accessToken != null)
            client = createClient(_accessToken);
        return client;
    }

    @NonNull
    private static DbxClientV2 createClient(@NonNull String token) {
        DbxRequestConfig.Builder config = DbxRequestConfig.newBuilder("filemano");
        String host = getServiceHost(AccountType.DropBox);
        if (host == null)
            return new DbxClientV2(config.build(), token);
        // A replacement server: all four Dropbox hosts are the one set, spoken to over plain http.
        config.withHttpRequestor(new LoopbackHttpRequestor(host));
        String name = LoopbackHttpRequestor.hostName(host);
        return new DbxClientV2(config.build(), token, new DbxHost(name, name, name, name));
    }

    @Override
    protected synchronized void onAuthLost() {
        _accessToken = null;
        client = null;
    }

    @Override
    protected boolean isAuthError(@NonNull Throwable t) {
        return t instanceof InvalidAccessTokenException;
    }

    @Override
    public void startLogin() {
        MsDropboxAuthActivity.startAuthentication(this);
    }

    /**
     * The Dropbox SDK's own sign-in screen takes over and hands the token back
     * (MsDropboxAuthActivity), so the account's sign-in screen closes.
     */
    @Override
    public void startSignIn(@NonNull AccountAuthActivity activity) {
        new BgThread(() -> MsDropboxAuthActivity.startAuthentication(this)).start();
        activity.finish();
    }

    /**
     * Before a new sign-in: the old token is dropped so no call runs with it meanwhile.
     */
    public synchronized void beforeAuth() {
        client = null;
        _accessToken = null;
    }

    /**
     * After the sign-in screen was opened: a known account is saved without its old token.
     */
    public void afterAuth() {
        if (getName() != null && AccountMethods.get().accountExist(toUri()))
            AccountMethods.get().save(this);
    }

    /**
     * The token from the sign-in screen; null when the sign-in was given up. With a token the
     * current user is read and the account added under that user's name.
     */
    public void onTokenReceived(@Nullable String token) {
        if (token == null)
            return;
        synchronized (this) {
            _accessToken = token;
            client = createClient(token);
        }
        new DropboxAccountLoader(this).execute2();
    }

    public <R> R withClient(boolean interactive, @NonNull ThrowingFunction<DbxClientV2, R> fn) throws IOException {
        return runWithClient(interactive, fn);
    }

    /**
     * The Dropbox path of uri: the segments after the account name; "" for the account root.
     */
    @NonNull
    public static String getPath(@NonNull Uri uri) {
        List<String> segs = uri.getPathSegments();
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < segs.size(); i++)
            sb.append('/').append(segs.get(i));
        return sb.toString();
    }

    @NonNull
    @Override
    public FileEntry[] listFolder(@NonNull Uri folderUri, boolean useCache) throws Throwable {
        return (FileEntry[]) withClient(true, new DropboxFolderLoader(AccountMethods.get(), getPath(folderUri), this));
    }

    @Nullable
    @Override
    public FileEntry getEntry(@NonNull Uri uri) throws Throwable {
        String path = getPath(uri);
        if (path.isEmpty())
            return null;
        return withClient(true, new DropboxEntryFactory(AccountMethods.get(), path, this));
    }

    @NonNull
    @Override
    public FileEntry createFolder(@NonNull Uri parentUri, @NonNull String name) throws Throwable {
        Object md = withClient(true, new DropboxCreateFolderCall(AccountMethods.get(), getPath(parentUri) + "/" + name));
        return new DropboxListEntry((Metadata) md, this);
    }

    @NonNull
    @Override
    public FileEntry uploadStream(@NonNull Uri parentUri, @NonNull String name, @NonNull InputStream stream,
                                  @Nullable String mimeType, long size) throws Throwable {
        Object md = withClient(true, new DropboxUpload(stream, getPath(parentUri), name));
        return new DropboxListEntry((Metadata) md, this);
    }
}
