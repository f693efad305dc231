/*
 * Builds the bookmarks list from the stored bookmarks. Each bookmark becomes a list entry
 * according to its URI scheme, and bookmarks whose target is gone or whose scheme matches no
 * branch are deleted from storage. Content URIs are first resolved to a file, zip or rar URI where
 * possible. That resolved form chooses the branch and gives the path checked on disk, while the
 * entries and removals keep the stored URI. Each content change forces a reload and refresh, and
 * starting to load cancels any pending result.
 */
package app.bookmarks.tasks;

import android.net.Uri;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.bookmarks.BookmarkInfo;
import com.fenlerel.libfilemng.entry.BookmarkAccountListEntry;
import com.fenlerel.libfilemng.entry.BookmarkListEntry;
import com.fenlerel.office.onlineDocs.AccountType;

import app.drm.DrmUtils;
import app.backup.FileOps;
import app.favorites.BookmarkManager;
import app.files.misc.FileFilters;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;
import app.accounts.files.FileEntry;
import app.prinevan.FileHelpers;
import app.uri.ZipUris;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BookmarksLoader extends DirLoader {

    @Override
    public void onContentChanged() {
        requestForceReload();
        refreshContent();
    }

    @Nullable
    @Override
    public Set<Uri> getBookmarkUris() {
        return null;
    }

    @Override
    public void onStartLoading() {
        super.onStartLoading();
        cancelPendingResult();
    }

    @WorkerThread
    @Override
    public LoadResult loadData2(DirState state) {
        long startTs = System.currentTimeMillis();

        List<FileEntry> newFiles = new ArrayList<>();
        List<BookmarkInfo> bookmarks = BookmarkManager.getBookmarks(false);
        for (BookmarkInfo b : bookmarks) {
            // Checked once per bookmark, so a stopped loader gives up the pass and returns null
            // instead of a result. Bookmarks handled earlier in the same pass may already have
            // been removed from storage.
            if (stopped)
                return null;

            Uri uri = b.getUri();
            // The resolved uri is only used for lookups; entries and removals keep the stored one
            Uri resolvedUri = uri;
            String name = b.name;
            long timestamp = b.timestamp;
            long fileSize = b.size;

            String scheme = FileOps.getSchemeOf(uri);
            if ("content".equals(scheme)) {
                // On Android 11 (API R) and later, a content URI whose authority DrmUtils reports
                // as an Android package is listed straight away as a file entry. It is not
                // resolved and its existence is not checked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && DrmUtils.isAndroidPackage(uri.getAuthority())) {
                    newFiles.add(new BookmarkAccountListEntry(uri, name, b.extension, -1, false, timestamp, fileSize, b.isShared));
                    continue;
                }
                // Resolution runs in order: first full content resolution, then an archive URI for
                // authorities ending in ".zip" or ".rar". If every step fails, the scheme stays
                // "content", which matches no branch below, so the bookmark is removed.
                Uri newUri = FileOps.resolveContentUriFull(uri, true, true);
                if (newUri != null) {
                    resolvedUri = newUri;
                    scheme = FileOps.getSchemeOf(resolvedUri);
                } else if (uri.getAuthority().endsWith(".zip")) {
                    newUri = ZipUris.toZipUri(uri, null);
                    if (newUri != null) {
                        resolvedUri = newUri;
                        scheme = FileOps.getSchemeOf(resolvedUri);
                    }
                } else if (uri.getAuthority().endsWith(".rar")) {
                    newUri = FileHelpers.toRarUri(uri);
                    if (newUri != null) {
                        resolvedUri = newUri;
                        scheme = FileOps.getSchemeOf(resolvedUri);
                    }
                }
            }

            if ("file".equals(scheme)) {
                String path = resolvedUri.getPath();
                File f = new File(path);
                // A file bookmark whose path no longer exists is removed from storage and skipped.
                // For example, a content URI that resolves to the file URI of a deleted file
                // causes the stored content URI to be removed.
                if (!f.exists()) {
                    BookmarkManager.removeFavorite(uri.toString(), false);
                    continue;
                }
                // A file that exists but is not visible by FileFilters is left out of the list but
                // stays stored.
                if (FileFilters.isVisibleFile(f)) {
                    BookmarkListEntry bookmarkDirEntry = new BookmarkListEntry(f, name);
                    bookmarkDirEntry.setTimestamp2(timestamp);
                    newFiles.add(bookmarkDirEntry);
                }
            } else if ("account".equals(scheme) || "ftp".equals(scheme) || "smb".equals(scheme) || "storage".equals(scheme) || "zip".equals(scheme) || "rar".equals(scheme)) {
                if ("account".equals(scheme)) {
                    AccountType type = AccountType.fromUri(resolvedUri);
                    // An account bookmark whose account is not registered is skipped for this
                    // list, without being deleted. The exceptions are the SkyDrive, BoxNet and
                    // DorleRia types, which are still shown.
                    if (!FileOps.accounts.accountExist(resolvedUri)) {
                        if (!(type == AccountType.SkyDrive || type == AccountType.BoxNet ||
                                type == AccountType.DorleRia))
                            continue;
                    }
                }
                // A directory entry gets the folder icon, timestamp 0 and size -1. A file entry
                // gets the stored extension, timestamp and size, with icon -1.
                BookmarkAccountListEntry bookmarkDirEntry = b.isDirectory ?
                        new BookmarkAccountListEntry(uri, name, null, R.drawable.ic_folder,
                                true, 0, -1, b.isShared) :
                        new BookmarkAccountListEntry(uri, name, b.extension, -1, false,
                                timestamp, fileSize, b.isShared);
                newFiles.add(bookmarkDirEntry);
            } else
                BookmarkManager.removeFavorite(uri.toString(), false);
        }
        return new LoadResult(newFiles);
    }
}
