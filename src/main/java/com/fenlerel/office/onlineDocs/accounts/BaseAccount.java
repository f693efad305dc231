package com.fenlerel.office.onlineDocs.accounts;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.office.onlineDocs.AccountType;

import app.accounts.files.FileEntry;
import app.deepsearch.AccountDeepSearchLoader;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * One online storage account. Accounts are kept serialized (AccountMethods saves them with an
 * ObjectOutputStream and ErrorUtils.deserializeAccounts reads them back), so the state that must
 * outlive the process is in plain serializable fields and the clients are transient.
 * The account uri is account://&lt;type authority&gt;/&lt;account name&gt;; entries below it add one
 * path segment per folder level, each "name*id".
 */
public abstract class BaseAccount implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The account name (an e-mail or a display name). Sign-in code sets it once the server has
     * told it; it is the first path segment of every uri of the account.
     */
    @Nullable
    public String _name;

    protected BaseAccount(@Nullable String name) {
        _name = name;
    }

    @NonNull
    public abstract AccountType getType();

    @Nullable
    public String getName() {
        return _name;
    }

    /**
     * account://authority/name, or account://authority when the name is not known yet.
     */
    @NonNull
    public Uri toUri() {
        Uri.Builder b = new Uri.Builder().scheme("account").authority(getType().authority);
        String name = getName();
        if (name != null)
            b.appendPath(name);
        return b.build();
    }

    /**
     * Lists the folder that folderUri names (the account uri itself is the root). useCache lets
     * an account answer from what it holds locally when it keeps a cache.
     */
    @NonNull
    public abstract FileEntry[] listFolder(@NonNull Uri folderUri, boolean useCache) throws Throwable;

    /**
     * Makes a folder named name in the folder parentUri names and returns its entry.
     */
    @NonNull
    public FileEntry createFolder(@NonNull Uri parentUri, @NonNull String name) throws Throwable {
        throw new UnsupportedOperationException();
    }

    /**
     * Uploads size bytes of stream (size -1 when unknown) as a file named name into the folder
     * parentUri names, replacing a file of the same name, and returns the new entry.
     */
    @NonNull
    public FileEntry uploadStream(@NonNull Uri parentUri, @NonNull String name, @NonNull java.io.InputStream stream,
                                  @Nullable String mimeType, long size) throws Throwable {
        throw new UnsupportedOperationException();
    }

    /**
     * The entry that uri names, read from the service.
     */
    @Nullable
    public FileEntry getEntry(@NonNull Uri uri) throws Throwable {
        throw new UnsupportedOperationException();
    }

    // ---- search (library views and deep search); unsupported unless a subclass says so ----

    public boolean isSearchSupported() {
        return false;
    }

    public boolean isRecursiveSearchSupported() {
        return false;
    }

    /**
     * Lists the whole account once for the library views; null when the account cannot search.
     */
    @Nullable
    public List<FileEntry> initSearchCache(@Nullable Object progress, @NonNull Set<String> extensions) throws IOException {
        return isSearchSupported() ? searchByType(extensions, null, null) : null;
    }

    /**
     * Files with one of the extensions or mime types, minus the excluded mime types; null when the
     * account cannot search.
     */
    @Nullable
    public List<FileEntry> searchByType(@Nullable Set<String> extensions, @Nullable Set<String> mimeTypes,
                                        @Nullable Set<String> excludedMimeTypes) throws IOException {
        return null;
    }

    /**
     * As searchByType, answered from the cache only; null when nothing is cached.
     */
    @Nullable
    public List<FileEntry> searchCached(@Nullable Set<String> extensions, @Nullable Set<String> mimeTypes,
                                        @Nullable Set<String> excludedMimeTypes, boolean offline) {
        return null;
    }

    /**
     * Searches names below rootUri and hands each batch to task.publishResults.
     */
    public void searchRecursiveByName(@NonNull Uri rootUri, @NonNull String query,
                                      @NonNull AccountDeepSearchLoader.AccountSearchTask task) throws Throwable {
        throw new UnsupportedOperationException();
    }

    /**
     * One page of a name search below rootUri, from cursor (null for the first page).
     */
    @Nullable
    public SearchResultPage searchRecursiveByName(@NonNull Uri rootUri, @NonNull String query, @Nullable String cursor) throws Throwable {
        throw new UnsupportedOperationException();
    }

    // ---- local caches; accounts without one have nothing to drop ----

    public void reloadFilesystemCache(@NonNull Uri uri, boolean recursive) {
    }

    public void deleteEntryFromCache(@NonNull String key) {
    }

    public void removeFolderFromCacheById(@NonNull String folderId) {
    }

    /**
     * True when the service gives no thumbnails and the app makes its own.
     */
    public boolean supportsClientGeneratedThumbnails() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof BaseAccount))
            return false;
        BaseAccount other = (BaseAccount) o;
        String n = getName();
        return getType() == other.getType() && (n == null ? other.getName() == null : n.equals(other.getName()));
    }

    @Override
    public int hashCode() {
        String n = getName();
        return getType().hashCode() * 31 + (n == null ? 0 : n.hashCode());
    }

    /**
     * The account uri as a string; AccountAuthActivity finds a prepared account by it.
     */
    @NonNull
    @Override
    public String toString() {
        return toUri().toString();
    }
}
