/*
 * Performs the account's cloud file operations through the logged-in user's FileService: delete,
 * rename, thumbnail download and upload, folder creation, file upload, listing, opening a read
 * stream and fetching one entry. Each call fetches the service from LoginManager2 for the
 * application context. It turns a listing Uri into a FileId with CloudUris and the account name,
 * and wraps server records in DorleRiaListEntry objects. The static methods need no account, while
 * the instance ones use it to resolve keys. Failures are either logged and reported as false or
 * null, or rethrown as IOException or as the ApiException itself, and several methods use
 * @SneakyThrows to throw checked exceptions without declaring them.
 */
package com.fenlerel.dorleria;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.core2.BaseApplication;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.FilesStorage;
import com.fenlerel.connect.common.files.ListSharedFilesRequest;
import com.fenlerel.connect.common.files.SharedFileResult;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.io.UploadEntry;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.filemano.R;
import com.fenlerel.login.LoginManager2;
import files.FileService;
import com.fenlerel.office.exceptions.InvalidFileNameException;
import com.fenlerel.office.exceptions.NotEnoughStorageException;
import com.fenlerel.office.filesList.FileAlreadyExistsException;
import app.accounts.files.FileEntry;
import app.cloud.listing.CloudUris;
import com.fenlerel.office.onlineDocs.accounts.DorleRiaAccount;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.office.util.NoInternetException;
import com.fenlerel.util.FileUtils;
import com.fenlerel.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public final class DorleRiaFileOperations {

	/**
	 * Read once when the class loads; it is public and static, so changing it affects every
	 * instance.
	 */
	public static boolean debugEnabled = DebugFlags.isOn();

	public static String TAG = "DORLERIA";

	/**
	 * Its name is the account used when converting Uri keys to FileIds and when wrapping server
	 * results as entries.
	 */
	private DorleRiaAccount account;

	public DorleRiaFileOperations(DorleRiaAccount account)
	{
		this.account = account;
	}

	/**
	 * Deletes the entry's file on the server. Returns true only when the call's result is
	 * Boolean.TRUE; a null result or any exception, which is logged, gives false.
	 */
	public static boolean deleteEntry(DorleRiaListEntry entry)
	{
		try {
			Context context = BaseApplication.get();
						FileService fApi = LoginManager2.getLogin(context).getFileService();
			return Boolean.TRUE.equals(fApi.fileDelete(entry.getFileId(), null).getResult());
		} catch (Exception e) {
			Log.e(TAG, "while deleting", e);
			return false;
		}
	}

	/**
	 * Renames the entry in place by its FileId. Folders get a trailing slash, so renaming a folder
	 * to Docs sends Docs/, while Docs/ is sent unchanged. A non-null server result means success.
	 * An existing entry with that name throws FileAlreadyExistsException, and every other failure
	 * is logged and returns false.
	 */
	public static boolean renameEntry(DorleRiaListEntry entry, String newName) throws FileAlreadyExistsException
	{
		Context context = BaseApplication.get();
				FileService fApi = LoginManager2.getLogin(context).getFileService();
		try {
			String newPath = newName;
			if (entry.isDir && !newName.endsWith("/"))
				newPath += "/";
			return fApi.fileRenameWithResult(entry.getFileId(), newPath).getResult() != null;
		} catch (Exception e) {
			Log.e(TAG, "while renaming", e);
			if (e instanceof ApiException)
			{
				ApiErrorCode apiErrorCode = ((ApiException)e).getApiErrorCode();
				if (ApiErrorCode.faeEntryAlreadyExists == apiErrorCode)
				{
					throw new FileAlreadyExistsException(entry.isDir);
				}
			}
			return false;
		}
	}

	/**
	 * Downloads the thumb data of the entry and decodes it into a Bitmap. Any Throwable, including
	 * an out-of-memory error while decoding, is logged and yields null; decodeStream also returns
	 * null for data it cannot decode. The finally block closes the stream in every case.
	 */
	public static Bitmap loadThumbnail(DorleRiaListEntry entry)
	{
		Context context = BaseApplication.get();
				FileService fApi = LoginManager2.getLogin(context).getFileService();
		InputStream stream = null;
		try {
			stream = fApi.openReadStream(entry.getFileId(), DataType.thumb, null, null);
			return BitmapFactory.decodeStream(stream);
		} catch (Throwable e) {
			Log.e(TAG, "while getting thumbnail", e);
			return null;
		} finally {
			IoUtils.closeStream(stream);
		}
	}

	/**
	 * Creates a folder named name under the folder that parent points to. An empty or null name
	 * does nothing and returns null. The name gets a trailing slash before mkdir, so Reports
	 * becomes Reports/. A server failure is logged and rethrown as IOException, and a null server
	 * result returns null instead of an entry.
	 */
	public FileEntry createFolder(Uri parent, String name) throws IOException
	{
		if (!TextUtils.isEmpty(name))
		{
			Context context = BaseApplication.get();
						FileService fApi = LoginManager2.getLogin(context).getFileService();

			FileResult entry;
			FileId parentFolderFileId = CloudUris.toFileId(CloudUris.getEncodedKey(parent), account.getName());
			try {
				if (!name.endsWith("/"))
					name += "/";
				entry = fApi.mkdir(parentFolderFileId, name).getResult();
			} catch (Exception e) {
				Log.e(TAG, "while creating folder ", e);
				throw new IOException(e);
			}
			return null != entry ? new DorleRiaListEntry(account.getName(), entry) : null;
		}
		return null;
	}

	@SneakyThrows
	public FileEntry uploadFile(InputStream stream, String destFile, String sourceFile, long size, Uri parent) {
		Context context = BaseApplication.get();
				FileService fApi = LoginManager2.getLogin(context).getFileService();

		DorleRiaListEntry entry;
		FileId parentFolderFileId = CloudUris.toFileId(CloudUris.getEncodedKey(parent), account.getName());
		long t0 = System.currentTimeMillis();
		try {
			// A destination that contains the platform separator is uploaded with the duplicate
			// strategy; a plain name such as report.pdf uses override.
			boolean autoNumber = destFile.contains(File.separator);
			FileService.FileParams params = new FileService.FileParams();
			params.targetId = parentFolderFileId;
			params.name = destFile;
			params.entry = new UploadEntry(sourceFile, stream, size);
			params.strategy = autoNumber ? Files.DeduplicateStrategy.duplicate : Files.DeduplicateStrategy.override;
			FileResult result = fApi.commitUpload(params);
			entry = new DorleRiaListEntry(account.getName(), result);
		} catch (Exception e) {
			Log.e(TAG, "while uploading", e);
			if(e instanceof ApiException)
			{
				ApiErrorCode apiErrorCode = ((ApiException) e).getApiErrorCode();
				if (ApiErrorCode.faeOutOfStorage == apiErrorCode)
					throw new NotEnoughStorageException(e);
				if (ApiErrorCode.faeNotFile == apiErrorCode)
					throw new InvalidFileNameException(e);
			}
			throw new IOException(e);
		} catch (Throwable e) {
			e.printStackTrace();
			entry = null;
		}
		if (debugEnabled)
			new StringBuilder().append("---uploading------- ").append(destFile)
				.append(" finished for ").append(System.currentTimeMillis() - t0);
		return entry;
	}

	/**
	 * Uploads stream as new content for the file that uri names, using a FileResult that carries
	 * only that file's key and account and no head revision. Returns true once the upload call
	 * returns. A Uri that resolves to no FileId, and any failure of the upload, is logged and
	 * gives false.
	 */
	public boolean setThumbnail(Uri uri, InputStream stream, String sourceFile) {
		Context context = BaseApplication.get();
				FileService fApi = LoginManager2.getLogin(context).getFileService();
		try {
			FileId parentFolderFileId = CloudUris.toFileId(CloudUris.getEncodedKey(uri), account.getName());
			// A missing FileId is routed through the catch blocks below, so it ends in the same
			// logged false result.
			if (parentFolderFileId == null) {
				throw new RuntimeException();
			} else {
				FileResult file = new FileResult();
				file.setKey(parentFolderFileId.getKey());
				file.setAccount(parentFolderFileId.getAccount());
				file.setHeadRevision(null);
				fApi.uploadFile(file, file.getName(), new UploadEntry(sourceFile, stream));
				return true;
			}
		} catch (ApiException e) {
			Log.e(TAG, "while setting thumbnail", e);
		} catch (Exception e) {
			Log.e(TAG, "while setting thumbnail", e);
		} catch (Throwable e) {
			Log.e(TAG, "while setting thumbnail", e);
		}
		return false;
	}

	/**
	 * Lists the children of the location that uri points to, chosen by the Uri's key. No key gives
	 * the account home, the my-files and shared-files keys list those virtual folders, and any
	 * other key is treated as a folder FileId. Every server listing fetches pages of 100 and
	 * follows the cursor until it is null, collecting all pages into one array.
	 */
	@SneakyThrows
	public FileEntry[] listEntries(Uri uri)
	{
		Context context = BaseApplication.get();
				FileService fApi = LoginManager2.getLogin(context).getFileService();
		// Without a file service there is nothing to list, so an empty array is returned rather
		// than failing.
		if (fApi == null)
			return new FileEntry[0];
		List<FileEntry> list = new ArrayList<FileEntry>();
		String key = CloudUris.getEncodedKey(uri);
		// An empty key is first redirected to the my-files key; the home listing below runs only
		// if the key is still empty after that.
		if (TextUtils.isEmpty(key)) {
			uri = uri.buildUpon().appendPath(DorleRiaUtils.MY_FILES).build();
			key = CloudUris.getEncodedKey(uri);
		}
		if (TextUtils.isEmpty(key)) {
			//home folder
			DorleRiaListEntry myFiles = new DorleRiaListEntry(uri.buildUpon().appendPath(DorleRiaUtils.MY_FILES).build());
			try {
				// Storage details only decorate the my-files entry; if fetching them fails, the
				// entry is still listed without size or description.
				FilesStorage filesStorage = fApi.accountStorage().getResult();
				myFiles.size = filesStorage.getSize();
				// Free space is maximum minus used: with a 10 GB maximum and 4 GB used, the label
				// shows the free-space text, then 6 GB / 10 GB as FileUtils formats them.
				myFiles.description = BaseApplication.get().getString(R.string.free_space_label) + " " + FileUtils.formatSize(filesStorage.getMaximum() - filesStorage.getSize()) + " / " + FileUtils.formatSize(filesStorage.getMaximum());
			} catch (Exception e) {
				Log.e(TAG, "while getting storage details", e);
			}
			list.add(myFiles);
			DorleRiaListEntry shared = new DorleRiaListEntry(uri.buildUpon().appendPath(DorleRiaUtils.SHARED_FILES).build());
			list.add(shared);
			return list.toArray(new FileEntry[list.size()]);
		}
		else if (key.equalsIgnoreCase(DorleRiaUtils.MY_FILES))
		{
			//my files
			ListOptions options = new ListOptions(null, 100);
			try {
				Pager<FileResult> pager;
				do {
					// My files are listed from the root of the account named by the Uri's root
					// segment, not from a key.
					pager = fApi.list(FileId.root(CloudUris.getRootSegment(uri)), options).getResult();
					for(FileResult entry : pager.getItems())
					{
						DorleRiaListEntry e = new DorleRiaListEntry(CloudUris.getRootSegment(uri), entry);
						list.add(e);
					}
					// The page's cursor is stored in the same options object, so the next call
					// asks for the following page; a null cursor ends the loop.
					options.setCursor(pager.getCursor());
				}
				while (pager.getCursor() != null);
			} catch (ApiException e) {
				// API errors are rethrown unchanged so callers can read the error code; only other
				// failures are wrapped.
				throw e;
			} catch (Exception e) {
				// Only this branch checks connectivity: without a network the failure becomes
				// NoInternetException instead of IOException.
				if (!DialogUtils.isNetworkAvailable())
					throw new NoInternetException();
				Log.e(TAG, "while listing my files", e);
				throw new IOException(e);
			}
		}
		else if (key.equalsIgnoreCase(DorleRiaUtils.SHARED_FILES))
		{
			//shared files
			ListOptions options = new ListOptions(null, 100);
			try {
				Pager<SharedFileResult> pager;
				do {
					// Each shared item contributes its inner FileResult, and every page builds
					// fresh options from the cursor the server returned.
					pager = fApi.listSharedWithMe(new ListSharedFilesRequest(options)).getResult();
					for(SharedFileResult shared : pager.getItems())
					{
						DorleRiaListEntry e = new DorleRiaListEntry(CloudUris.getRootSegment(uri), shared.getFileResult());
						list.add(e);
					}
					options = new ListOptions(pager.getCursor(), 100);
				}
				while (pager.getCursor() != null);
			} catch (ApiException e) {
				throw e;
			} catch (Exception e) {
				Log.e(TAG, "while listing shared files", e);
				throw new IOException(e);
			}
		} else {
			ListOptions options = new ListOptions(null, 100);
			try {
				Pager<FileResult> pager;
				do {
					// The key is resolved with this account's name on every page; only the cursor
					// in options changes between calls.
					FileId folder = CloudUris.toFileId(key, account.getName());
					pager = fApi.list(folder, options).getResult();
					for(FileResult entry : pager.getItems())
					{
						DorleRiaListEntry e = new DorleRiaListEntry(CloudUris.getRootSegment(uri), entry);
						list.add(e);
					}
					options.setCursor(pager.getCursor());
				}
				while (pager.getCursor() != null);
			} catch (ApiException e) {
				throw e;
			} catch (Exception e) {
				Log.e(TAG, "while listing directory", e);
				throw new IOException(e);
			}
		}
		return list.toArray(new FileEntry[list.size()]);
	}

	@SneakyThrows
	public InputStream openStream(Uri uri)
	{
		if (debugEnabled)
			new StringBuilder()
				.append("---downloading------- ")
				.append(uri);
		Context context = BaseApplication.get();
				FileService fApi = LoginManager2.getLogin(context).getFileService();
		String key = CloudUris.getEncodedKey(uri);
		FileId fileId = CloudUris.toFileId(key, account.getName());
		if (debugEnabled)
			new StringBuilder()
				.append("---downloading------- ")
				.append("fileId ")
				.append(fileId);
		InputStream inputStream;
		try {
			inputStream = fApi.openReadStream(fileId, DataType.file, null, null);
			return inputStream;
		} catch (Throwable e) {
			Log.e(TAG, "while creating inputStream ", e);
			throw new IOException(e);
		}
	}

	/**
	 * Fetches the current server record of the file that the Uri names and wraps it as an entry
	 * for this account. Returns null when the server returns no record; failures become an
	 * undeclared IOException.
	 */
	@SneakyThrows
	public FileEntry getEntry(Uri uri)
	{
		Context context = BaseApplication.get();
				FileService fApi = LoginManager2.getLogin(context).getFileService();
		FileResult entry;
		String key = CloudUris.getEncodedKey(uri);
		FileId fileId = CloudUris.toFileId(key, account.getName());
		try {
			entry = fApi.fileResult(fileId).getResult();
		} catch (Exception e) {
			Log.e(TAG, "while creating entry ", e);
			throw new IOException(e);
		}
		return entry != null ? new DorleRiaListEntry(account.getName(), entry) : null;
	}
}
