package com.fenlerel.office.onlineDocs.accounts;

import com.fenlerel.office.util.DialogUtils;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.files.FileFilter;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.SearchRequest;
import com.fenlerel.connect.common.files.io.UploadEntry;
import com.fenlerel.dorleria.DorleRiaListEntry;
import com.fenlerel.office.onlineDocs.AccountType;
import com.fenlerel.updatemanager.DirUpdateManager;

import app.accounts.files.FileEntry;
import app.deepsearch.AccountDeepSearchLoader;
import app.errors.ErrorUtils;
import app.core2.BaseApplication;
import app.cloud.listing.CloudUris;
import app.connect.api.FilesApi;
import app.connect.api.StreamingFilesIO;
import cloud.zalneren.tasks.DorleRiaCacheRemover;
import cloud.zalneren.tasks.DorleRiaUriRemover;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The vendor's own drive for one signed-in user (the account name is the user id). Its calls go
 * to the vendor's Files API under the signed-in user's session (ILogin.getFileService); client is
 * the lock that keeps listings and cache updates of one account in order (DorleRiaCacheRemover,
 * DorleRiaUriRemover).
 */
public class DorleRiaAccount extends BaseAccount {
    private static final long serialVersionUID = 1L;

    @NonNull
    public transient FilesApi client = new FilesApi();

    public DorleRiaAccount(@Nullable String accountId) {
        super(accountId);
    }

    @NonNull
    public static DorleRiaAccount create(@Nullable String accountId) {
        return new DorleRiaAccount(accountId);
    }

    private Object readResolve() {
        client = new FilesApi();
        return this;
    }

    @NonNull
    @Override
    public AccountType getType() {
        return AccountType.DorleRia;
    }

    @Override
    public boolean isSearchSupported() {
        return true;
    }

    @Override
    public boolean isRecursiveSearchSupported() {
        return true;
    }

    /** The folder (or file) that uri names; the account root when the uri names no created file. */
    @NonNull
    private FileId fileId(@NonNull Uri uri) {
        FileId id = CloudUris.toFileId(CloudUris.getEncodedKey(uri), getName());
        return id != null ? id : FileId.root(getName());
    }

    @Nullable
    @Override
    public FileEntry getEntry(@NonNull Uri uri) throws Throwable {
        FileId id = CloudUris.toFileId(CloudUris.getEncodedKey(uri), getName());
        if (id == null)
            return new DorleRiaListEntry(uri);
        FileResult r;
        synchronized (client) {
            r = BaseApplication.getLoginService().getFileService().fileResult(id).get();
        }
        return r != null ? new DorleRiaListEntry(getName(), r) : null;
    }

    @NonNull
    @Override
    public FileEntry createFolder(@NonNull Uri parentUri, @NonNull String name) throws Throwable {
        FileResult r;
        synchronized (client) {
            r = BaseApplication.getLoginService().getFileService().mkdir(fileId(parentUri), name).get();
        }
        return new DorleRiaListEntry(getName(), r);
    }

    @NonNull
    @Override
    public FileEntry uploadStream(@NonNull Uri parentUri, @NonNull String name, @NonNull InputStream stream,
                                  @Nullable String mimeType, long size) throws Throwable {
        FileResult r;
        try {
            r = new StreamingFilesIO(BaseApplication.getLoginService().getFileService())
                    .scFileOnly(fileId(parentUri), name, new UploadEntry(mimeType, stream, size));
        } catch (Exception e) {
            // A full drive or a taken name reach the paste as their own exceptions, as DorleRiaFileOps.uploadFile gives them.
            throw ErrorUtils.translateApiException(e);
        }
        return new DorleRiaListEntry(getName(), r);
    }

    /**
     * Names containing query (any case) anywhere below rootUri, page by page to the task.
     */
    @Override
    public void searchRecursiveByName(@NonNull Uri rootUri, @NonNull String query,
                                      @NonNull AccountDeepSearchLoader.AccountSearchTask task) throws Throwable {
        String cursor = null;
        do {
            if (task.isCancelled())
                return;
            SearchResultPage page = searchRecursiveByName(rootUri, query, cursor);
            task.publishResults(page.entries);
            cursor = page.nextCursor;
        } while (cursor != null);
    }

    @NonNull
    @Override
    public SearchResultPage searchRecursiveByName(@NonNull Uri rootUri, @NonNull String query, @Nullable String cursor) throws Throwable {
        return search(fileId(rootUri), new FileFilter(query, null), cursor);
    }

    /**
     * The drive's files whose names end with one of the extensions, all pages (its search takes no
     * mime types); none found is an empty list.
     */
    @NonNull
    @Override
    public List<FileEntry> searchByType(@Nullable Set<String> extensions, @Nullable Set<String> mimeTypes,
                                        @Nullable Set<String> excludedMimeTypes) throws IOException {
        List<String> suffixes = new ArrayList<>();
        if (extensions != null)
            for (String ext : extensions)
                suffixes.add("." + ext);
        List<FileEntry> entries = new ArrayList<>();
        String cursor = null;
        do {
            SearchResultPage page = search(FileId.root(getName()), new FileFilter("", suffixes), cursor);
            for (FileEntry e : page.entries)
                if (!e.isDirectory()) // the search answers folders too
                    entries.add(e);
            cursor = page.nextCursor;
        } while (cursor != null);
        return entries;
    }

    /** One page, from cursor, of what lies below folder and passes filter. */
    @NonNull
    private SearchResultPage search(@NonNull FileId folder, @NonNull FileFilter filter, @Nullable String cursor) {
        String account = getName();
        Pager<FileResult> page;
        synchronized (client) {
            page = BaseApplication.getLoginService().getFileService().search(folder, filter, new ListOptions(cursor, -1)).get();
        }
        List<FileEntry> entries = new ArrayList<>();
        if (page != null && page.getItems() != null) {
            for (FileResult r : page.getItems())
                entries.add(new DorleRiaListEntry(account, r));
        }
        return new SearchResultPage(entries, page != null ? page.getCursor() : null);
    }

    /**
     * Drops the cached row of the file with key (and the rows stored under its uri).
     */
    @Override
    public void deleteEntryFromCache(@NonNull String key) {
        new DorleRiaCacheRemover(this, key).run();
    }

    @Override
    public void removeFolderFromCacheById(@NonNull String folderId) {
        new DorleRiaCacheRemover(this, folderId).run();
    }

    /**
     * Drops the cached listing of uri and tells the screens showing it to load it again.
     */
    @Override
    public void reloadFilesystemCache(@NonNull Uri uri, boolean recursive) {
        // Room refuses the main thread, where the sign-in's data sync calls this.
        DialogUtils.ThreadPool.execute(() -> {
            new DorleRiaUriRemover(this, uri).run();
            DirUpdateManager.broadcastUpdate(uri);
        });
    }

    /**
     * All pages of the folder.
     */
    @NonNull
    @Override
    public FileEntry[] listFolder(@NonNull Uri folderUri, boolean useCache) throws Throwable {
        ArrayList<FileEntry> all = new ArrayList<>();
        ListOptions options = new ListOptions(null, -1);
        do {
            for (FileEntry e : listFolder(folderUri, useCache, null, options, null))
                all.add(e);
        } while (options.getCursor() != null);
        return all.toArray(new FileEntry[0]);
    }

    /**
     * One page of the folder from options' cursor; options then holds the cursor of the next page
     * (null after the last). sortOrder, when given, is sent as the listing order.
     */
    @NonNull
    public FileEntry[] listFolder(@NonNull Uri folderUri, boolean useCache, @Nullable Object unused,
                                  @NonNull ListOptions options, @Nullable SearchRequest.SortOrder sortOrder) throws Throwable {
        String account = getName();
        FileId folder = CloudUris.toFileId(CloudUris.getEncodedKey(folderUri), account);
        if (folder == null)
            folder = FileId.root(account);
        if (sortOrder != null)
            options.setOrder(sortOrder.toString());
        Pager<FileResult> page;
        synchronized (client) {
            page = BaseApplication.getLoginService().getFileService().list(folder, options).get();
        }
        options.setCursor(page != null ? page.getCursor() : null);
        List<FileResult> items = page != null ? page.getItems() : null;
        if (items == null)
            return new FileEntry[0];
        FileEntry[] entries = new FileEntry[items.size()];
        for (int i = 0; i < entries.length; i++)
            entries[i] = new DorleRiaListEntry(account, items.get(i));
        return entries;
    }
}
