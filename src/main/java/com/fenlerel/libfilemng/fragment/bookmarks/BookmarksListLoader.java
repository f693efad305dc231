/*
 * Builds the bookmarks list: it loads the stored bookmarks, can merge in bookmarks imported from
 * elsewhere, and turns each kept bookmark into a list entry. Content uris are resolved first,
 * including zip and rar archive uris, so that one backed by a local file becomes a file entry.
 * Remote, account and archive schemes become account entries instead. Bookmarks whose local file
 * is gone, or whose scheme is not handled, are deleted from storage while the list is built. The
 * stopped flag is checked once per bookmark, and the method returns null if it is set.
 */
package com.fenlerel.libfilemng.fragment.bookmarks;

import android.net.Uri;

import com.fenlerel.PackageNames;
import com.fenlerel.archive.zip.ZipUtils;
import com.fenlerel.data.Utils;
import com.fenlerel.libfilemng.ListItemInfo;
import com.fenlerel.libfilemng.R;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.bookmarks.BookmarkManager;
import com.fenlerel.libfilemng.cryptography.SecureFileManager;
import com.fenlerel.libfilemng.entry.BookmarkAccountListEntry;
import com.fenlerel.libfilemng.entry.BookmarkListEntry;
import com.fenlerel.libfilemng.filters.DocumentsFilter;
import com.fenlerel.libfilemng.fragment.ListEntryLoader;
import com.fenlerel.libfilemng.fragment.ListResult;
import com.fenlerel.libfilemng.servers.EntryFilter;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.office.onlineDocs.AccountType;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.rar.RarUtils;
import com.fenlerel.settings.flags.FeatureFlags;
import com.fenlerel.libfilemng.bookmarks.BookmarkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class BookmarksListLoader extends ListEntryLoader {

	private static boolean timingEnabled = false;
	private boolean remoteEnabled = false;

	@Override
	protected final ListResult<IListEntry> loadData2() {
		long t = System.currentTimeMillis();

		final List<IListEntry> entries = new ArrayList<>();

		final List<BookmarkInfo> bookmarkInfo = BookmarkManager.loadBookmarks(false);

		List<BookmarkInfo> importedBookmarks = new ArrayList<>();

		// Imported bookmarks are kept only if their uri scheme is supported, and in documents-only
		// mode only if their extension is a document extension.
		if (FeatureFlags.importExternalBookmarks()) {
			if (FeatureFlags.documentsOnly()) {
				Set<String> doc = DocumentsFilter.EXTENSIONS;
				// The loaded list is cast unchecked to a list of BookmarkInfo, so any other
				// element type fails only when the loop reads it.
				List<BookmarkInfo> bookmarkInfos = (ArrayList<BookmarkInfo>) (ArrayList) Utils.loadObjectsFrom(
						DialogUtils.getPackageContext(PackageNames.BOOKMARKS_SOURCE_PACKAGE), "bookmarks");
				for (BookmarkInfo bi : bookmarkInfos) {
					if (doc.contains(bi.getExtension())) {
						if (UriOps.isSupported(Uri.parse(bi.getUri()))) {
							if (!importedBookmarks.contains(bi)) {
								importedBookmarks.add(bi);
							}
						}
					}
				}
			} else {
				for (BookmarkInfo bi : (ArrayList<BookmarkInfo>) (ArrayList) Utils.loadObjects("bookmarks")) {
					if (UriOps.isSupported(Uri.parse(bi.getUri()))) {
						importedBookmarks.add(bi);
					}
				}
			}
		}

		// The merge relies on BookmarkInfo equality, and each added item joins bookmarkInfo at
		// once, so duplicates among the imported ones are dropped too.
		for (BookmarkInfo bi : importedBookmarks) {
			if (!bookmarkInfo.contains(bi)) {
				bookmarkInfo.add(bi);
			}
		}

		final boolean secureAvailable = SecureFileManager.isInitialized();
		final boolean secureEnabled = SecureFileManager.isProtectionEnabled();

		SecureList:
		for (BookmarkInfo info : bookmarkInfo) {
			if (stopped) {
				return null;
			}

			// If secure storage is initialized, the bookmarks skipped depend on whether protection
			// is on: with protection on, inaccessible bookmarks are skipped; with it off,
			// bookmarks whose target is present are skipped.
			if (secureAvailable &&
				(secureEnabled ? !BookmarkManager.isBookmarkAccessible(info) : BookmarkManager.isBookmarkTargetPresent(info)))
			{
				continue SecureList;
			}

			String uri = info.getUri();
			final String name = info.getName();
			final long timeOfModification = info.getTimestamp();
			final long bytes = info.getSize();

			final Uri parsed = Uri.parse(uri);
			String scheme = UriOps.getScheme(parsed);

			// uri the local file path is read from; the bookmark itself keeps its original uri
			String resolvedUri = uri;
			if ("content".equals(scheme)) {

				Uri resolved = UriOps.resolveUri(parsed, true);
				if (resolved != null) {
					resolvedUri = resolved.toString();
				} else {
					if (parsed.getAuthority().endsWith(".zip")) {
						resolved = ZipUtils.resolveZipUri(uri, null, null, null);
						if (resolved != null) {
							resolvedUri = resolved.toString();
						}
					} else if (parsed.getAuthority().endsWith(".rar")) {
						resolved = RarUtils.resolveRarUri(parsed);
						if (resolved != null) {
							resolvedUri = resolved.toString();
						}
					}
				}
				scheme = UriOps.getScheme(Uri.parse(resolvedUri));
			}

			if ("file".equals(scheme)) {
				final String path = Uri.parse(resolvedUri).getPath();
				File file = new File(path);
				if (file.exists()) {
					if (EntryFilter.accept(file)) {
						entries.add(new BookmarkListEntry(file, name));
					}
				} else {
					// The bookmark is deleted by its original uri, not by the resolved one.
					BookmarkManager.deleteBookmark(uri, false);
					continue SecureList;
				}
			} else if (remoteEnabled) {
				continue SecureList;
			} else if (!"account".equals(scheme) && !"ftp".equals(scheme) && !"smb".equals(scheme) && !"saf".equals(scheme) && !"storage".equals(scheme) && !"zip".equals(scheme) && !"rar".equals(scheme)) {
				BookmarkManager.deleteBookmark(uri, false);
				continue SecureList;
			} else {
				if ("account".equals(scheme)) {
					final AccountType type = AccountType.fromUri(parsed);

					if (!UriOps.getAccountManager().accountExist(parsed)) {
						// A bookmark on a missing account is dropped, unless its type is SkyDrive,
						// SugarSync, BoxNet or DorleRia.
						final boolean disabled = (type == AccountType.SkyDrive || type == AccountType.SugarSync || type == AccountType.BoxNet);
						if (!disabled && !AccountType.DorleRia.equals(type)) {
							continue SecureList;
						}
					}
				}

				// The folder icon comes from the original uri's item info, and falls back to the
				// generic folder drawable when there is none.
				ListItemInfo info2 = UriOps.getListItemInfo(Uri.parse(uri));
				boolean isFolder = info.isIsDirectory();
				if (isFolder) {
					entries.add(new BookmarkAccountListEntry(uri, name, null, info2 != null ? info2.getIcon() : R.drawable.folder, isFolder, 0, -1));
				} else {
					// Files carry their extension, timestamp and size with icon -1, while folders
					// pass time 0 and size -1.
					entries.add(new BookmarkAccountListEntry(uri, name, info.getExtension(), -1, isFolder, timeOfModification, bytes));
				}
			}

		}

		if (timingEnabled) {
			long d = System.currentTimeMillis() - t;
			new StringBuilder("BL ").append(d);
		}

		// Entries keep the order of bookmarkInfo: stored bookmarks first, then newly imported
		// ones.
		return new ListResult<>(entries);
	}
}
