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
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.BaseLockableEntry;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.office.common.res.StringRes;
import com.fenlerel.office.filesList.FileAlreadyExistsException;
import com.fenlerel.office.filesList.IAccountEntry;
import app.cloud.listing.CloudUris;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.office.onlineDocs.accounts.DorleRiaAccount;
import com.fenlerel.office.util.MimeTypes;
import com.fenlerel.provider.CallableRunner;
import com.fenlerel.settings.flags.FeatureFlags;
import com.fenlerel.util.FileUtils;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Entry for a cloud file, a folder, or one of the virtual folders (account root, My Files,
 * Shared). It is built either from a uri alone or from a FileInfo returned by the server.
 */
public class DorleRiaListEntry extends BaseLockableEntry implements IAccountEntry
{
	public enum Type {
		ROOT,
		MYFILES,
		SHAREDFILES,
		FILE,
		FOLDER
	}

	private Uri uri;
	private String account;
	private String ownerAccount;
	FileInfo file;
	private String name;
	boolean isDir = false;
	private Type type = Type.FILE;
	long size;
	private long timestamp;
	boolean canWriteParent = false;
	private boolean canEdit = false;
	String description;
	private FileId fileId;
	private boolean hasThumbnail;
	private boolean isShared;

	/**
	 * Only the uri's key sets the type. An empty key gives ROOT, and the MY_FILES and SHARED_FILES
	 * keys (any case) give the virtual folders. Any other key gives FILE. file stays null here, so
	 * getFileId returns null and getUri returns this uri unchanged.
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
			// The key carries the owner account, which can differ from the uri account for items
			// shared by someone else.
			ownerAccount = fileId.getAccount();
			// The key alone does not say whether it is a folder, so the entry is treated as a file
			// until a FileInfo says otherwise.
			isDir = false; //we don't know
			type = Type.FILE;
		}
	}

	/**
	 * Size, timestamp and rights come from the server record. timestamp stays 0 when no
	 * modification date is given.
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
		// Rights are granted only when the access string equals ShareAccess.write. A null or any
		// other access leaves them false.
		canWriteParent = ShareAccess.write.toString().equals(file.getAccessParent());
		canEdit = ShareAccess.write.toString().equals(file.getAccessOwn());
		if (file instanceof FileResult) {
			FileResult fr = (FileResult) file;
			description = fr.getDescription();
			hasThumbnail = fr.isHasThumbnail();
			FileResult.ShareInfo shareInfo = fr.getShareInfo();
			this.isShared = shareInfo != null && shareInfo.isShared();
		}
		// Builds and caches uri so the check below can read its path segments.
		getUri();
		// A parentless item whose uri has at most the account segment is shown as My Files. The
		// storage root is one: its empty name adds no segment.
		if (file.getParent() == null &&
			("dorleria".equals(uri.getAuthority()) && (uri.getPathSegments() == null || uri.getPathSegments().size() <= 1)))
			type = Type.MYFILES;
	}

	@Override
	public final void cancelThumbnail() {
	}

	@Override
	public final FileId getFileId() {
		return this.file;
	}


	@Override
	public final boolean isShared() {
		return isShared;
	}

	public final DorleRiaAccount getCloudAccount()
	{
		return new DorleRiaAccount(account);
	}

	@Override
	public final Bitmap createThumbnail(int width, int height)
	{
		DorleRiaFileOperations fileOperations = new DorleRiaFileOperations(getCloudAccount());
		return FileListEntry.scaleBitmap(width, height, fileOperations.loadThumbnail(this));
	}

	@Override
	public final BaseAccount getAccount()
	{
		return getCloudAccount();
	}

	/**
	 * Local name and file name change only after the server accepts the rename. uri is cleared so
	 * getUri rebuilds it with the new name. FileAlreadyExistsException from renameEntry
	 * propagates.
	 */
	@Override
	protected final void doRename(final String dstName) throws Throwable
	{
		CallableRunner.execute(
		new Callable()
		{
			@Override
			public Object call() throws FileAlreadyExistsException
			{
				// Renaming requires write access on the parent folder.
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
	}

	@Override
	public final String getName()
	{
		String path;
		switch (type) {
			case ROOT:
				path = account;
				break;
			case MYFILES:
				//noinspection ConstantConditions
				path = BaseApplication.get().getString(FeatureFlags.isNotFilemanPackage ?
					StringRes.my_files : StringRes.fenlerel_cloud_title_fc);
				break;
			case SHAREDFILES:
				path = BaseApplication.get().getString(StringRes.shared_with_me);
				break;
			case FILE:
				path = name;
				break;
			case FOLDER:
				// Server folder names can end in "/", e.g. "Docs/" is shown as "Docs".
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
	public final long getSize()
	{
		return size;
	}

	@Override
	public final long getLastModified()
	{
		return timestamp;
	}

	@Override
	public final boolean isWritable()
	{
		return canWriteParent;
	}

	@Override
	public final boolean canModify()
	{
		return canWriteParent;
	}

	@Override
	public final void delete()
	{
		DorleRiaFileOperations fileOperations = new DorleRiaFileOperations(getCloudAccount());
		fileOperations.deleteEntry(this);
	}

	@Override
	public final Uri getUri()
	{
		// Built lazily and cached. doRename clears it to force a rebuild.
		if (uri == null)
		{
			Uri.Builder builder = BASE_URI.buildUpon();
			builder.authority("dorleria");
			builder.appendPath(account);
			if (file != null) {
				// collect the path segments from the file up to its root
				ArrayDeque<String> path = new ArrayDeque<String>();
				// Walks from the entry up through its parents. It stops at a null parent or one
				// with a null key.
				FileId fileId = file;
				// An unnamed file (the storage root) adds no segments, leaving only the account
				// segment.
				if (!TextUtils.isEmpty(fileId.getName())) {
					int count = 0;
					while (true) {
						String name = fileId.getName();
						// Ancestors always lose a trailing "/". The entry itself loses it only
						// when it is a directory, so a file name keeps it.
						if ((count != 0 || (fileId instanceof FileInfo && ((FileInfo)fileId).isDir())) && name.endsWith("/"))
							name = name.substring(0, name.length() - 1);
						++count;
						// push puts each ancestor in front, so iteration yields root-first order.
						// For a/b/c it pushes c, b, a and appends a, b, c. Each segment is the
						// encoded name, KEY_SEPARATOR, then the encoded account and key.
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
				// Without a FileInfo the display name becomes the single segment.
				builder.appendPath(getName());
			}
			uri = builder.build();
		}
		return uri;
	}

	@Override
	public final InputStream openInputStream()
	{
		// Folders have no content stream.
		if (isDir)
			return null;
		DorleRiaFileOperations fileOperations = new DorleRiaFileOperations(getCloudAccount());
		return fileOperations.openStream(getUri());
	}

	@Override
	public final boolean isEnabled()
	{
		//noinspection ConstantConditions
		if (FeatureFlags.isNotFilemanPackageFlag())
			return false;
		return super.isEnabled();
	}

	@Override
	public final boolean isLocal()
	{
		return true;
	}


	@Override
	public final String getMimeType() {
		String mimeType = super.getMimeType();
		// The server content type is used only when the inherited type is missing or maps to no
		// extension, and only if it normalizes to something non-empty.
		if (mimeType == null || MimeTypes.getExtension(mimeType) == null) {
			String contentType = this.file.getContentType();
			String typeFromContent = MimeTypes.normalize(contentType);
			if (!typeFromContent.isEmpty())
				mimeType = typeFromContent;
		}
		return mimeType;
	}

	@Override
	public final CharSequence getDescription()
	{
		// The cached description wins. It can come from a FileResult, or from listEntries for My
		// Files.
		if (this.description != null)
			return this.description;

		//noinspection ConstantConditions
		if (FeatureFlags.isNotFilemanPackageFlag()) {
			long date = getLastModified();
			String formattedDate = null;
			if (date > 0)
			{
				Calendar dateTime = Calendar.getInstance();
				dateTime.setTimeInMillis(date);
				int dateYear = dateTime.get(Calendar.YEAR);
				int currentYear = Calendar.getInstance().get(Calendar.YEAR);
				// The year is shown only for dates outside the current year.
				String pattern = dateYear != currentYear ? BaseEntry.MEDIUM_DATE_PATTERN : BaseEntry.SHORT_DATE_PATTERN;
				// getBestDateTimePattern exists from API 18. Older devices use the raw pattern.
				if (Build.VERSION.SDK_INT >= 18) {
					String bestDateTimePattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), pattern);
					formattedDate = android.text.format.DateFormat.format(bestDateTimePattern, date).toString();
				} else {
					formattedDate = android.text.format.DateFormat.format(pattern, date).toString();
				}
			}
			String formattedSize = null;
			long size = this.size;
			// A size or date of 0 counts as unknown and is left out.
			if (size > 0)
			{
				formattedSize = FileUtils.formatSize(size);
			}
			// Both present gives "date - size", one gives that one, neither gives null. A null
			// result is not cached, so it is computed again on the next call.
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
	public final boolean canShowThumbnail() {
		return hasThumbnail;
	}
}
