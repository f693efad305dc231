/*
 * Wraps a Box account's session to look up, rename, download and upload items, creating the file,
 * folder and search API objects lazily and caching them in public fields. Every API object is
 * built from getSession, so session must be assigned before any network call or an illegal-state
 * exception is thrown. findItem searches one parent folder by name and keeps only exact matches;
 * uploadFile uses it to choose between uploading a new version and creating a file. Static helpers
 * build item URIs from "name*id" segments, trim URIs, and gather paged results through a
 * PageLoader.
 */
package app.box.content;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxApiSearch;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.models.BoxEntity;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIterator;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxJsonObject;
import com.box.androidsdk.content.requests.BoxRequestsSearch;
import com.fenlerel.box.login.CommandeeredBoxSession;
import com.fenlerel.office.onlineDocs.accounts.BoxAccount;

import app.helpers.AppHelpers;
import app.tasks.BgThread;
import app.files.FileUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;

public class BoxContentHelper {
	/**
	 * Restricts search matching to item names.
	 */
	public static final String[] contentTypes = {BoxRequestsSearch.Search.CONTENT_TYPE_NAME};
	/**
	 * Requested on every info, update, upload and search call here, so returned items carry a
	 * parent; getParentId relies on it.
	 */
	public static final String[] itemFields =
			new String[]{"id", "name",
					"modified_at", "parent",
					"permissions", "size"};

	@NonNull
	public final BoxAccount account;
	@Nullable
	public CommandeeredBoxSession session;
	@Nullable
	public BoxApiFile fileApi = null;
	@Nullable
	public BoxApiFolder folderApi = null;
	@Nullable
	public BoxApiSearch searchApi = null;

	///////////////////////////////////////////////////////////////////////////
	// Utilities
	///////////////////////////////////////////////////////////////////////////

	@Nullable
	public static Uri trimLastPathSegment(@NonNull final Uri uri) {
		final List<String> ss = uri.getPathSegments();
		// n is the index of the last segment, so URIs with fewer than two segments return null;
		// for /a/b/c, n is 2 and the result is /a/b.
		final int n = ss.size() - 1;
		if (n < 1)
			return null;

		final Uri.Builder ub = uri.buildUpon();
		// path() replaces the whole path with the first segment, and the loop appends the rest
		// except the last.
		ub.path(ss.get(0));
		for (int i = 1; i < n; ++i)
			ub.appendPath(ss.get(i));

		return ub.build();
	}

	@NonNull
	public static Uri buildItemUri(@NonNull final BoxAccount account,
                                   @Nullable final Uri parent, @NonNull final BoxItem item) {
		// A null parent means the item is the account root, whose URI is the account URI; an
		// account without a URI is an illegal state.
		if (parent == null) {
			final Uri ai = account.toUri();
			if (ai != null)
				return ai;

			throw AppHelpers.createIllegalState();
		} else {
			// path segment is "name*id"
			final String name = AppHelpers.concatWithChar(
					item.getName(), '*', item.getId());
			return parent.buildUpon().appendPath(name).build();
		}
	}

	@Nullable
	public static <TItem extends BoxJsonObject> List<TItem> collectAll(
			@NonNull final PageLoader<TItem> loader) throws BoxException {
		// Stays null if the first page is empty, so callers get null rather than an empty list.
		List<TItem> out = null;
		int i = 0;
		long q;
		do {
			// i is both the next offset requested and the count collected so far.
			final BoxIterator resp = loader.loadPage(i);
			final List<TItem> items =
					resp != null ? resp.getEntries() : null;
			final int c = items != null ? items.size() : 0;
			if (c < 1)
				break;

			// A missing or zero total from the response ends collection.
			final Long ql = resp.fullSize();
			q = (ql != null ? ql : 0);
			if (q < 1)
				break;

			if (q > Integer.MAX_VALUE)
				q = Integer.MAX_VALUE;

			// A page that would run past the reported total stops the loop without being added:
			// with q 1500, i 1000 and c 1000, 500 is less than 1000, so that page is dropped.
			if (q - i < c)
				break;

			if (out == null) {
				out = new ArrayList<>(items);
			} else {
				out.addAll(items);
			}

			// Pages of 1000 and 500 with q 1500 give i 1000, then 1500, ending the loop.
			i += c;
		} while (i < q);
		return out;
	}

	@Nullable
	public static String getParentId(@NonNull final BoxItem item) {
		// An item whose id is "0" is given no parent, whatever getParent would return.
		final BoxEntity parent =
				TextUtils.equals(item.getId(), "0") ?
						null : item.getParent();

		return parent != null ? parent.getId() : null;
	}

	@NonNull
	public final InputStream openDownloadStream(
			@NonNull final String fileId) throws IOException {
		// The download task writes into this pipe on a background thread while the caller reads
		// from the returned stream.
		final PipedOutputStream writer = new PipedOutputStream();
		final BoxFutureTask task = getFileApi()
				.getDownloadRequest(writer, fileId).toTask();
		final TaskInputStream stream = new TaskInputStream<>(task, writer);
		// The stream listens for completion so it can close the writer and record the result;
		// closing the stream waits for that result.
		task.addOnCompletedListener(stream);

		new BgThread(task).start();
		return stream;
	}

	@Nullable
	public final <TBoxItem extends BoxItem> TBoxItem findItem(
			@NonNull final String parentId,
			@NonNull final String name,
			@NonNull final String type,
			@NonNull final Class<TBoxItem> expectedClass) throws BoxException {
		// Search is limited to the single parent folder.
		final String[] ancestorFolderIds = new String[]{parentId};

		final String query;
		final String[] fileExtensions;
		// For files, the name without its extension is the query and the extension becomes a
		// filter; a name with no extension adds no filter.
		if (expectedClass == BoxFile.class) {
			query = FileUtils2.getFileNameWithoutExtension(name);
			final String ext = FileUtils2.getFileExtension(name);
			fileExtensions = ext.length() > 0 ? new String[]{ext} : null;
		} else {
			query = name;
			fileExtensions = null;
		}

		// Created directly rather than through an accessor, but still needs a session.
		if (searchApi == null)
			searchApi = new BoxApiSearch(getSession());

		final BoxRequestsSearch.Search rx = searchApi.getSearchRequest(query)
				.setFields(itemFields).limitAncestorFolderIds(ancestorFolderIds)
				.limitContentTypes(contentTypes).limitType(type);

		if (fileExtensions != null)
			rx.limitFileExtensions(fileExtensions);

		final BoxIteratorItems items = rx.send();
		final List<BoxItem> entries = items != null ? items.getEntries() : null;
		if (entries == null)
			return null;

		// Search results can match loosely, so the first item with exactly this parent, name and
		// class is returned.
		for (final BoxItem item : entries) {
			if (!TextUtils.equals(getParentId(item), parentId) ||
					!TextUtils.equals(item.getName(), name))
				continue;

			if (!expectedClass.isInstance(item))
				continue;

			//noinspection unchecked
			return (TBoxItem) item;
		}
		return null;
	}

	@NonNull
	public final BoxFile getFile(@NonNull final String fileId) throws BoxException {
		return getFileApi().getInfoRequest(fileId).setFields(itemFields).send();
	}

	@NonNull
	public final BoxFolder getFolder(@NonNull final String folderId) throws BoxException {
		return getFolderApi().getInfoRequest(folderId).setFields(itemFields).send();
	}

	@NonNull
	public final BoxApiFile getFileApi() {
		if (fileApi == null)
			fileApi = new BoxApiFile(getSession());

		return fileApi;
	}

	@NonNull
	public final BoxApiFolder getFolderApi() {
		if (folderApi == null)
			folderApi = new BoxApiFolder(getSession());

		return folderApi;
	}

	@NonNull
	public final CommandeeredBoxSession getSession() {
		// Read once into a local so the check and the return see the same value.
		final CommandeeredBoxSession session = this.session;
		if (session != null)
			return session;

		throw AppHelpers.createIllegalState();
	}


	@NonNull
	public BoxItem rename(@NonNull final BoxItem fromItem,
                   @NonNull final String name) throws BoxException {
		final String itemId = fromItem.getId();
		// Any item that is not a BoxFile is updated through the folder API.
		if (fromItem instanceof BoxFile) {
			return getFileApi().getUpdateRequest(itemId)
					.setFields(itemFields).setName(name).send();
		} else {
			return getFolderApi().getUpdateRequest(itemId)
					.setFields(itemFields).setName(name).send();
		}
	}

	@NonNull
	public final BoxFile uploadFile(@NonNull final String destId,
                                       @NonNull final String fileName,
                                       @NonNull final InputStream contentStream)
			throws BoxException {
		// Costs a search before the upload; a file of the same name in destId gets a new version,
		// otherwise a new file is created there.
		final BoxFile existing =
				findItem(destId, fileName, "file", BoxFile.class);

		final String existingId = existing != null ? existing.getId() : null;
		if (existingId != null) {
			return getFileApi().getUploadNewVersionRequest(
					contentStream, existingId).setFields(itemFields).send();
		} else {
			return getFileApi().getUploadRequest(
					contentStream, fileName, destId).setFields(itemFields).send();
		}
	}

	/**
	 * loadPage(start) returns the page beginning at offset start; null or empty ends collectAll.
	 */
	public interface PageLoader<TItem extends BoxJsonObject> {
		@Nullable
		BoxIterator<TItem> loadPage(int start) throws BoxException;
	}

	/**
	 * Leaves session null; it must be assigned before API use.
	 */
	@SuppressWarnings("WeakerAccess")
	public BoxContentHelper(@NonNull BoxAccount account) {
		this.account = account;
	}
}
