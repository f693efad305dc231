/*
 * Models one row of the cloud file list: the account root, the my-files and shared-with-me virtual
 * folders, or a real file or folder. An entry is built from a listing Uri, from a server FileInfo,
 * or from a cached row, and its Type decides the label, the directory flag and the path getUri
 * builds. The Uri is built lazily in getUri and cleared when a rename or applyRevision changes
 * what it must name, so the next call rebuilds it. Server work such as thumbnails, renames,
 * deletes and content reads goes through a new DorleRiaFileOperations for the entry's account each
 * time.
 */
package com.fenlerel.dorleria;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.core2.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.beans.ShareAccess;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileInfo;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.BaseLockableEntry;
import com.fenlerel.filemano.R;
import com.fenlerel.office.filesList.FileAlreadyExistsException;
import com.fenlerel.office.filesList.IAccountEntry;
import app.cloud.listing.CloudUris;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.office.onlineDocs.accounts.DorleRiaAccount;
import app.about.util.MimeUtils;
import app.files.FileUtils2;
import app.offline.CachedEntryWithOffline;
import com.fenlerel.provider.CallableRunner;
import com.fenlerel.settings.flags.FeatureFlags;
import com.fenlerel.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

public class DorleRiaListEntry extends BaseLockableEntry implements IAccountEntry
{
	public enum Type {
		ROOT,
		MYFILES,
		SHAREDFILES,
		FILE,
		FOLDER
	}

	/**
	 * Built lazily by getUri; null means it must be rebuilt on the next call.
	 */
	private Uri uri;
	/**
	 * Account of the listing this entry belongs to; ownerAccount holds the account that owns the
	 * file, which may differ.
	 */
	private String account;
	private String ownerAccount;
	/**
	 * Server record, set only by the FileInfo constructors; null for entries built from a Uri or a
	 * cache row.
	 */
	FileInfo file;
	private String name;
	boolean isDir = false;
	private Type type = Type.FILE;
	long size;
	private long timestamp;
	/**
	 * True only when the server reports write access on the parent.
	 */
	boolean canWriteParent = false;
	private boolean canEdit = false;
	/**
	 * Package-visible so DorleRiaFileOperations can set a storage label; once set, getDescription
	 * returns it unchanged.
	 */
	String description;
	/**
	 * Id used when no FileInfo is held; getFileId prefers file.
	 */
	private FileId fileId;
	private boolean hasThumbnail;
	private boolean isShared;
	private String contentType;
	private long created;
	private long deleted;
	private long shared;
	private long recentTimestamp;
	private RecentFile.Type recentType;
	private String headRevision;
	private String deviceForm;
	private String deviceType;
	private String ownerName;
	private String title;
	private String artist;
	private String album;
	private long duration;
	private long childListTimestamp;
	private FileId originalParent;
	/** The revision this entry shows (set by applyRevision); null for the current one. */
	private String revision;

	/**
	 * Parses a listing Uri: the root segment is the account and the encoded key selects the type.
	 * No key means the account root, and the my-files and shared keys, matched ignoring case, mean
	 * the virtual folders; all three are directories. Any other key is decoded into a FileId whose
	 * account becomes the owner, and the entry stays a FILE.
	 */
	public DorleRiaListEntry(Uri uri)
	{
		DebugFlags.isOn();
		this.uri = uri;
		account = CloudUris.getRootSegment(uri);
		ownerAccount = account;
		canWriteParent = false;
		String key = CloudUris.getEncodedKey(uri);
		if (TextUtils.isEmpty(key)) {
			// root
			isDir = true;
			type = Type.ROOT;
		} else if (key.equalsIgnoreCase(DorleRiaUtils.MY_FILES)) {
			//my files
			isDir = true;
			type = Type.MYFILES;
		} else if (key.equalsIgnoreCase(DorleRiaUtils.SHARED_FILES)) {
			//shared files
			isDir = true;
			type = Type.SHAREDFILES;
		} else {
			//file OR folder
			fileId = CloudUris.toFileId(key, account);
			ownerAccount = fileId.getAccount();
			isDir = false; //we don't know
			type = Type.FILE;
		}
	}

	/**
	 * Copies a server record. Access strings are compared with ShareAccess.write, so only write
	 * access on the parent or on the file itself sets canWriteParent or canEdit. Null modified or
	 * created dates leave those times at 0. The description, thumbnail, revision, deletion and
	 * share fields are read only from a FileResult.
	 */
	public DorleRiaListEntry(String account, FileInfo file)
	{
		this.file = file;
		this.account = account;
		ownerAccount = file.getAccount();
		name = file.getName();
		isDir = file.isDir();
		if (isDir)
			type = Type.FOLDER;
		fileId = file;
		size = file.getSize();
		if (file.getModified() != null)
			timestamp = file.getModified().getTime();
		canWriteParent = ShareAccess.write.toString().equals(file.getAccessParent());
		canEdit = ShareAccess.write.toString().equals(file.getAccessOwn());
		contentType = file.getContentType();
		if (file.getCreated() != null)
			created = file.getCreated().getTime();
		if (file instanceof FileResult) {
			FileResult fr = (FileResult) file;
			description = fr.getDescription();
			hasThumbnail = fr.isHasThumbnail();
			headRevision = fr.getHeadRevision();
			if (fr.getDeleted() != null)
				deleted = fr.getDeleted().getTime();
			FileResult.ShareInfo shareInfo = fr.getShareInfo();
			this.isShared = shareInfo != null && shareInfo.isShared();
		}
		// Builds uri now because the check below reads the field directly.
		getUri();
		// A record with no parent whose Uri holds at most the account segment is shown as my
		// files; a record with an empty name yields only that segment, since getUri adds none for
		// it.
		if (file.getParent() == null &&
			("dorleria".equals(uri.getAuthority()) && (uri.getPathSegments() == null || uri.getPathSegments().size() <= 1)))
			type = Type.MYFILES;
	}

	/**
	 * Rebuilt from a cloud cache row (CloudCacheEntry reads the same members back). The row has no
	 * FileInfo, so file stays null and the uri comes from the row.
	 */
	public DorleRiaListEntry(CachedEntryWithOffline e)
	{
		this.uri = Uri.parse(e.uri);
		this.account = e.account;
		name = e.name;
		isDir = e.isDir;
		type = isDir ? Type.FOLDER : Type.FILE;
		fileId = e.fileId != null ? new FileId(e.account, e.fileId) : null;
		// With no cached key there is no FileId, and the owner falls back to the listing account.
		ownerAccount = fileId != null ? fileId.getAccount() : account;
		size = e.size;
		timestamp = e.modified;
		created = e.created;
		deleted = e.deleted;
		shared = e.shared;
		hasThumbnail = e.hasThumbnail;
		// CloudCacheEntry stores String.valueOf(description), so a missing one comes back as "null".
		description = "null".equals(e.description) ? null : e.description;
		contentType = e.contentType;
		headRevision = e.headRevision;
		isShared = e.isShared;
		canEdit = e.canEdit;
		canWriteParent = e.canWriteParent;
		deviceForm = e.deviceForm;
		deviceType = e.deviceType;
		ownerName = e.ownerName;
		title = e.title;
		artist = e.artist;
		album = e.album;
		duration = e.duration;
		childListTimestamp = e.childListTimestamp;
		recentTimestamp = e.recentTimestamp;
		recentType = e.recentType;
		sharedRootType = e.sharedRootType;
		// The original parent is stored as JSON in the row and parsed back with the shared Gson
		// instance; an empty value leaves it null.
		if (!TextUtils.isEmpty(e.originalParent))
			originalParent = FileUtils2.gson.fromJson(e.originalParent, FileId.class);
		// Offline state is restored only when the row has offline details; otherwise the inherited
		// defaults stay.
		if (e.details != null) {
			_isAvailableOffline = true;
			_availableOfflineFilePath = e.details.filePath;
			_availableOfflineRevision = e.details.revision;
			_isWaitingForDownload = e.details.waitingForDownload;
		}
	}

	/** An entry of the file's own account, built from its server record. */
	public DorleRiaListEntry(FileInfo file)
	{
		this(file.getAccount(), file);
	}

	/** Shows one revision of the file: its id, size, date, type and thumbnail flag. */
	public final void applyRevision(Revision rev)
	{
		revision = rev.getId();
		// the uri built so far names the current file; a revision entry's uri is pinned to it
		uri = null;
		size = rev.getSize();
		// A revision without a creation date or content type keeps the file's current values.
		if (rev.getCreated() != null)
			timestamp = rev.getCreated().getTime();
		if (rev.getContentType() != null)
			contentType = rev.getContentType();
		hasThumbnail = rev.isHasThumb();
		// Cleared so getDescription builds a fresh label from the revision's date and size instead
		// of returning the file's stored text.
		description = null;
	}

	public final FileInfo getFileInfo()
	{
		return file;
	}

	/** The revision id this entry shows (see applyRevision), or null. */
	@Override
	public String getDisplayPath(boolean anotherName)
	{
		return revision;
	}

	public final void cancelThumbnail() {
	}

	@Override
	public final FileId getFileId() {
		// The server record doubles as the id when present; otherwise the id parsed from a Uri or
		// cache row is used, which is null for the root and the virtual folders.
		return this.file != null ? this.file : this.fileId;
	}

	/** The server key of the file, or null for the virtual folders. */
	public final String getEntryId() {
		FileId id = getFileId();
		return id != null ? id.getKey() : null;
	}


	@Override
	public final boolean isShared() {
		return isShared;
	}

	public final DorleRiaAccount getCloudAccount()
	{
		return new DorleRiaAccount(account);
	}

	/**
	 * Fetches the thumbnail through the static loader, then scales it to the requested size.
	 */
	@Override
	public final Bitmap loadThumbnail(int width, int height)
	{
		DorleRiaFileOperations fileOperations = new DorleRiaFileOperations(getCloudAccount());
		return scaleBitmap(width, height, fileOperations.loadThumbnail(this));
	}

	/** Scales down to fit width x height, keeping the aspect ratio; a null or small bitmap is kept. */
	private static Bitmap scaleBitmap(int width, int height, Bitmap bitmap)
	{
		if (bitmap == null || width <= 0 || height <= 0 || (bitmap.getWidth() <= width && bitmap.getHeight() <= height))
			return bitmap;
		// The smaller ratio keeps both sides within bounds: 400x200 into 100x100 gives a scale of
		// 0.25 and a 100x50 result. Each side is at least 1 pixel, so 1000x2 into 100x100 becomes
		// 100x1 rather than 100x0.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
			Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	@Override
	public final BaseAccount getAccount()
	{
		return getCloudAccount();
	}

	/**
	 * Renames the file on the server through CallableRunner. On success it updates the local name,
	 * the held FileInfo's name and clears the cached uri, so the next getUri builds the new path.
	 * A false result from renameEntry leaves the entry unchanged. FileAlreadyExistsException and
	 * other exceptions or errors propagate as they are, and any other Throwable is wrapped in
	 * Exception.
	 */
	@Override
	public final void applyRename(final String dstName) throws Exception
	{
		try {
		CallableRunner.execute(
		new Callable()
		{
			@Override
			public Object call() throws FileAlreadyExistsException
			{
				Debug.check(canWriteParent);
				DorleRiaFileOperations fileOperations = new DorleRiaFileOperations(getCloudAccount());
				if (fileOperations.renameEntry(DorleRiaListEntry.this, dstName))
				{
					name = dstName;
					uri = null;
					if (file != null)
						file.setName(dstName);
				}
				return null;
			}
		});
		} catch (Exception | Error e) {
			throw e;
		} catch (Throwable t) {
			throw new Exception(t);
		}
	}

	/** Renames on the server; a failure is logged, not thrown. */
	public final void renameTo(String dstName)
	{
		try {
			applyRename(dstName);
		} catch (Exception e) {
			Debug.logException(e);
		}
	}

	@Override
	public final String getFileName()
	{
		return getParentId();
	}

	/**
	 * Returns the label for this entry: the account for the root, localized titles for the two
	 * virtual folders, where IS_NOT_FILEMAN picks the my-files string, and the name for files.
	 * Folder names lose one trailing slash, so Docs/ shows as Docs.
	 */
	@Override
	public final String getParentId()
	{
		String path;
		switch (type) {
			case ROOT:
				path = account;
				break;
			case MYFILES:
				//noinspection ConstantConditions
				path = BaseApplication.get().getString(FeatureFlags.IS_NOT_FILEMAN ?
					R.string.my_files : R.string.fenlerel_cloud_title_fc);
				break;
			case SHAREDFILES:
				path = BaseApplication.get().getString(R.string.shared_with_me);
				break;
			case FILE:
				path = name;
				break;
			case FOLDER:
				path = name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
				break;
			default:
				path = "";
				break;
		}
		return path;
	}

	@Override
	public final boolean isDirectory()
	{
		return isDir;
	}

	@Override
	public final boolean isRoot()
	{
		return isDir;
	}

	@Override
	public final long getLastUsedTime()
	{
		return size;
	}

	@Override
	public final long getTimestamp()
	{
		return timestamp;
	}

	/** Files and folders of the drive; the account root and the virtual folders are not. */
	@Override
	public final boolean isTrashed()
	{
		return type == Type.FILE || type == Type.FOLDER;
	}

	/**
	 * Writable here means the parent grants write access, the same flag applyRename checks.
	 */
	@Override
	public final boolean isWritable()
	{
		return canWriteParent;
	}

	@Override
	public final boolean isSelected()
	{
		return canWriteParent;
	}

	@Override
	public final void loadEntry()
	{
		DorleRiaFileOperations fileOperations = new DorleRiaFileOperations(getCloudAccount());
		fileOperations.deleteEntry(this);
	}

	/**
	 * Builds and caches the Uri: the dorleria authority, the account segment, then one segment per
	 * level from the topmost ancestor down to this file. Each segment joins the encoded name with
	 * the encoded account and key through KEY_SEPARATOR. The walk stops at a parent that is null
	 * or has a null key, so that parent adds no segment. An applied revision is attached through
	 * CloudUris.withRevision.
	 */
	@Override
	public final Uri getUri()
	{
		if (uri == null)
		{
			Uri.Builder builder = CloudUris.BASE_URI.buildUpon();
			builder.authority("dorleria");
			builder.appendPath(account);
			if (file != null) {
				// collect the path segments from the file up to its root
				ArrayDeque<String> path = new ArrayDeque<String>();
				FileId fileId = file;
				// A record with an empty name adds no segments, leaving only the account segment.
				if (!TextUtils.isEmpty(fileId.getName())) {
					int count = 0;
					while (true) {
						String name = fileId.getName();
						// Ancestors always lose a trailing slash; the entry itself loses it only
						// when it is a directory record.
						if ((count != 0 || (fileId instanceof FileInfo && ((FileInfo)fileId).isDir())) && name.endsWith("/"))
							name = name.substring(0, name.length() - 1);
						++count;
						path.push(Uri.encode(name) + CloudUris.KEY_SEPARATOR + CloudUris.encodeFileKey(fileId.getAccount(), fileId.getKey(), null));
						fileId = fileId.getParent();
						if (fileId == null || fileId.getKey() == null) {
							break;
						}
					}
				}
				for(String segment : path)
				{
					builder.appendPath(segment);
				}
			} else {
				// Without a FileInfo the display name becomes the single segment, encoded as
				// CloudUris decodes it.
				builder.appendPath(CloudUris.encodePart(getName()));
			}
			uri = revision != null ? CloudUris.withRevision(builder.build(), revision) : builder.build();
		}
		return uri;
	}

	/**
	 * Directories have no content, so null is returned; files are opened through their Uri.
	 */
	@Override
	public final InputStream openContent() throws IOException
	{
		if (isDir)
			return null;
		DorleRiaFileOperations fileOperations = new DorleRiaFileOperations(getCloudAccount());
		return fileOperations.openStream(getUri());
	}

	/**
	 * Entries are disabled whenever IS_NOT_FILEMAN is set; otherwise the base rule applies.
	 */
	@Override
	public final boolean isEnabled()
	{
		//noinspection ConstantConditions
		if (FeatureFlags.IS_NOT_FILEMAN)
			return false;
		return super.isEnabled();
	}

	public final boolean isLocal()
	{
		return true;
	}


	/**
	 * Uses the base type unless it is null or maps to no file extension; then the server's content
	 * type, normalized by MimeUtils, replaces it when it is non-empty.
	 */
	@Override
	public final String getMimeType() {
		String mimeType = super.getMimeType();
		if (mimeType == null || MimeUtils.getExtension(mimeType).isEmpty()) {
			String typeFromContent = MimeUtils.normalizeMimeType(this.contentType);
			if (typeFromContent != null && !typeFromContent.isEmpty())
				mimeType = typeFromContent;
		}
		return mimeType;
	}

	/**
	 * Returns the stored description if any. Otherwise, when IS_NOT_FILEMAN is set, it builds date
	 * - size: a file modified this year with 2048 bytes shows the short-pattern date, a dash and
	 * the formatted size, and a date from another year uses the medium pattern. A zero date or
	 * size is left out. The result is cached in description, but with neither part it is null and
	 * is rebuilt on the next call.
	 */
	@Override
	public CharSequence getDescription()
	{
		if (this.description != null)
			return this.description;

		//noinspection ConstantConditions
		if (FeatureFlags.IS_NOT_FILEMAN) {
			long date = getTimestamp();
			String formattedDate = null;
			if (date > 0)
			{
				Calendar dateTime = Calendar.getInstance();
				dateTime.setTimeInMillis(date);
				int dateYear = dateTime.get(Calendar.YEAR);
				int currentYear = Calendar.getInstance().get(Calendar.YEAR);
				String pattern = dateYear != currentYear ? BaseEntry.MEDIUM_DATE_PATTERN : BaseEntry.SHORT_DATE_PATTERN;
				// Before API 18 getBestDateTimePattern is unavailable, so the raw pattern is used
				// without locale adjustment.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					String bestDateTimePattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), pattern);
					formattedDate = android.text.format.DateFormat.format(bestDateTimePattern, date).toString();
				} else {
					formattedDate = android.text.format.DateFormat.format(pattern, date).toString();
				}
			}
			String formattedSize = null;
			long size = this.size;
			if (size > 0)
			{
				formattedSize = FileUtils.formatSize(size);
			}
			if (formattedSize != null && formattedDate != null)
			{
				formattedDate = String.format("%s - %s", formattedDate, formattedSize);
			}
			else if (formattedSize != null)
			{
				formattedDate = formattedSize;
			}
			else if (formattedDate != null)
			{
				formattedDate = formattedDate;
			}
			else
			{
				formattedDate = null;
			}
			this.description = formattedDate;
			return this.description;
		} else {
			return super.getDescription();
		}
	}

	@Override
	public final boolean isFavorite() {
		return hasThumbnail;
	}

	// ---- the values the cloud cache row keeps (CloudCacheEntry) ----

	public final String getAccountId3() {
		return account;
	}

	public final boolean canWriteParent() {
		return canWriteParent;
	}

	public final boolean canEdit() {
		return canEdit;
	}

	@Override
	public final long getModifiedTime() {
		return created;
	}

	@Override
	public final long getCreationTime() {
		return shared;
	}

	@Override
	public final long getSize2() {
		return recentTimestamp;
	}

	@Override
	public final long getUpdatedTime() {
		return deleted;
	}

	@Override
	public final long getDuration() {
		return duration;
	}

	@Override
	public boolean isSynced() {
		return isShared;
	}

	/**
	 * Prefers the live record's head revision and falls back to the value copied from a record or
	 * cache row.
	 */
	@Override
	public final String getSummary() {
		return file instanceof FileResult ? ((FileResult) file).getHeadRevision() : headRevision;
	}

	@Override
	public final String getTitle() {
		return title;
	}

	@Override
	public final String getAccountId() {
		return artist;
	}

	public final RecentFile.Type getRecentType() {
		return recentType;
	}

	public final void setRecentType(RecentFile.Type recentType) {
		this.recentType = recentType;
	}

	public final void setTimestampRecent(long recentTimestamp) {
		this.recentTimestamp = recentTimestamp;
	}

	public final String getDeviceForm() {
		return deviceForm;
	}

	public final String getDeviceType() {
		return deviceType;
	}

	public final String getOwnerName() {
		return ownerName;
	}

	public final String getAlbum() {
		return album;
	}

	public final long getChildListTimestamp() {
		return childListTimestamp;
	}

	public final FileId getOriginalParent() {
		return originalParent;
	}
}
