/*
 * Maps content uris of this provider's authority to remotely stored files and serves their
 * metadata and contents to other apps. resolveUri turns an incoming uri into the real file uri,
 * either by a row id in the remote_files table or by decoding base64 path segments made by
 * buildEntryUri. loadEntry then finds the matching FileEntry, first in the static entryCache and
 * otherwise by resolving it on a worker thread through ThreadedCallable. query builds a one-row
 * cursor from that entry, getType returns its mime type, and openFile hands reads and writes to
 * RemoteFileOpener. insert only records a session id for a uri, and update and delete are not
 * supported.
 */
package com.fenlerel.provider;

import android.util.Base64;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.filemano.R;
import com.fenlerel.office.exceptions.AccountAuthCanceledException;
import com.fenlerel.office.exceptions.AccountAuthCanceledFnfException;
import com.fenlerel.office.exceptions.Base64DecoderException;
import com.fenlerel.office.onlineDocs.DorleRiaFileId;

import app.core.KnownAppPackages;
import app.vault.crypto.VaultState;
import app.backup.UriOps;
import app.files.misc.MenuActionCallback;
import app.core2.BaseApplication;
import app.accounts.files.FileEntry;
import app.files.offline.OfflineFileHelper;
import com.fenlerel.office.util.DialogUtils;
import net.ixrino.NetworkUtils;
import app.cloud.listing.CloudUris;
import app.analytics.events.Analytics;
import norvetro.FcExtensions;
import e.k.remotefiles.RemoteFileOpener;
import e.k.remotefiles.RemoteFilesDbHelper;
import e.k.remotefiles.ThreadedCallable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;

/**
 * Exposes remotely stored files through content uris of the ".RemoteFiles" authority.
 * An entry is found either by its id in the local database or by its base64 encoded uri.
 */

public class EntryUriProvider extends ContentProvider
{
	public static Marker sentinel = null;

	/**
	 * Created in onCreate; resolveUri reads it to look numeric ids up in the remote_files table.
	 */
	public RemoteFilesDbHelper dbHelper;

	public final static String authority = BaseApplication.get().getPackageName() + ".RemoteFiles";

	public interface Marker {}

	/**
	 * Shared by every instance and keyed by the resolved uri; loadEntry fills it and empties it
	 * all at once when it grows past 50 entries.
	 */
	public static ConcurrentMap<Uri, FileEntry> entryCache = new ConcurrentHashMap<>();

	@Override
	public boolean onCreate()
	{
		dbHelper = new RemoteFilesDbHelper();
		return true;
	}

	/**
	 * Encodes the full uri string as url-safe base64 without padding or line breaks, so it can
	 * travel inside path segments that resolveUri later joins and decodes.
	 */
	public static Uri buildEntryUri(Uri uri)
	{
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("content");
		builder.authority(authority);
		int ss = 100;
		final String encoded = Base64.encodeToString(uri.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		int l = encoded.length();

		// Splits the encoded text into chunks of at most 100 characters; for example, a
		// 250-character string gives segments of 100, 100 and 50 characters.
		for( int i=0;i<=l/ss;i++ ) {
			int ee = (i + 1) * ss;
			if( ee>l )
				ee = l;

			builder.appendPath(encoded.substring(i * ss, ee));
		}
		// The trailing "0" segment marks an encoded uri; resolveUri decodes only when the last
		// segment is "0".
		builder.appendPath("0");
		return builder.build();
	}

	/**
	 * Accepts exactly two segments, "remote_files" followed by a non-negative integer; for
	 * example, [remote_files, 42] passes, while [remote_files, -1] and an id too large for an int
	 * fail.
	 */
	public static boolean isRemoteFilesPath(List<String> path)
	{
		int len = path.size();
		if(len!=2) return false;

		String p0 = path.get(0);

		if(!"remote_files".equals(p0))
			return false;

		try {
			int id = Integer.valueOf(path.get(1));
			return id>=0;
		} catch(NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Only smb, ftp and account uris are checked against the network; every other scheme counts as
	 * reachable, and a saved offline copy also counts when the device is offline.
	 */
	public static void ensureOnline(@NonNull Uri uri) throws FileNotFoundException
	{
		boolean reachable = true;
		String scheme = uri.getScheme();
		if(
				"smb".equals(scheme) ||
				"ftp".equals(scheme) ||
				"account".equals(scheme))
		{
			Executor executor = DialogUtils.executor;
			reachable = NetworkUtils.isOnline();
		}

		if(reachable == false)
		{
			// we may have offline copy saved
			File f = UriOps.accountBridge.getAvailableOfflineFile(uri);
			if (f != null)
				reachable = true;
		}

		if(reachable==false)
			throw new FileNotFoundException(BaseApplication.get().getString(R.string.no_internet_connection_msg));
	}

	/**
	 * Exactly one of uri and resolved is expected, and allowCandidates is expected only together
	 * with ensureOnline. Returns null when the uri cannot be resolved, when no entry is found, or
	 * when the entry is empty and not pinned.
	 */
	@Nullable
	public final FileEntry loadEntry(@Nullable Uri uri, @Nullable Uri resolved, boolean ensureOnline, boolean allowCandidates, boolean force) throws FileNotFoundException
	{
		Debug.check((allowCandidates && ! ensureOnline) == false);
		Debug.check((uri==null) ^ (resolved==null));

		if(resolved==null)
		{
			resolved = resolveUri(uri);
			if(resolved==null)
				return null;
		}

		boolean isAccountUri = UriOps.isAccountUri(resolved);

		if(isAccountUri)
		{
			// rebuild the file key without a revision
			String rootId = CloudUris.getRootSegment(resolved);
			String fid = CloudUris.getEncodedKey(resolved);
			FileId fileId = CloudUris.toFileId(fid, rootId);
			// For account uris whose key holds a revision, the key is re-encoded with a null
			// revision and swapped in after the last "*", so that every revision shares one cache
			// key and one lookup.
			if (!(fileId instanceof DorleRiaFileId) || ((DorleRiaFileId)fileId).getRevision() != null)
			{
				if (fileId != null)
				{
					fid = CloudUris.encodeFileKey(fileId.getAccount(), fileId.getKey(), null);

					String resolvedStr = resolved.toString();
					int idx = resolvedStr.lastIndexOf("*");
					if (idx > 0 && idx < resolvedStr.length())
						resolved = Uri.parse(resolvedStr.substring(0, idx) + "*" + fid);
				}
			}
		}

		if(ensureOnline)
			ensureOnline(resolved);

		// With allowCandidates, a missing local file is created empty first so that the lookup
		// below can find it; names accepted by isNorveTro and vault uris are left alone.
		boolean createEmpty = "file".equals(resolved.getScheme()) && allowCandidates;

		if(FcExtensions.isNorveTro(UriOps.getFileName(resolved)) || VaultState.isVaultUri(resolved))
			createEmpty = false;

		if(createEmpty)
		{
			try
			{
				new File(resolved.getPath()).createNewFile();
			} catch (IOException ignored)
			{
				return null;
			}
		}

		FileEntry entry;
		// With allowCandidates the cached entry is taken out, so it is used once and never put
		// back below; otherwise the cached entry stays.
		if(allowCandidates)
			entry = entryCache.remove(resolved);
		else
			entry = entryCache.get(resolved);

		if(force)
			entry = null;

		if(entry==null)
		{
			// On a cache miss the connectivity check runs even when ensureOnline is false, so the
			// flag only matters for cache hits.
			ensureOnline(resolved);

			try
			{
				MenuActionCallback callback = new MenuActionCallback()
				{
					@Override
					public void onError(Throwable error)
					{
						// A read-access error is turned into a RuntimeException so that it escapes
						// the worker and reaches the caller instead of being logged.
						String msg = error.getMessage();
						if(msg != null && msg.contains(ApiErrorCode.faeNoReadAccess.toString()))
							throw new RuntimeException(error.getMessage());
					}
				};
				final Uri resolvedPar = resolved;
				entry = ThreadedCallable.runAndWait(new Callable<FileEntry>()
				{
					@Override
					public FileEntry call() throws Exception
					{
						return UriOps.resolveEntry(resolvedPar, null, callback);
					}
				});

			} catch (FileNotFoundException e)
			{
				throw e;
			}
			catch (RuntimeException re)
			{
				throw re;
			}
			catch (Throwable e)
			{
				// Any other failure is only logged, which leaves entry null and makes the method
				// return null.
				Debug.logException(e);
			}
		}

		if(entry==null)
			return null;

		if(entry.isEmpty2())
		{
			if(!entry.isPinned())
				return null;
		}

		// Only plain lookups of non-account uris are cached; clearing the cache once it holds more
		// than 50 entries keeps its size at 51 or fewer.
		if(!allowCandidates && !isAccountUri)
		{
			int s = entryCache.size();
			if(s>50)
				entryCache.clear();
			entryCache.put(resolved, entry);
		}

		return entry;
	}

	/**
	 * Returns null for other schemes or authorities, for unknown ids, for encoded paths that do
	 * not end in "0", and for base64 that fails to decode.
	 */
	@Nullable
	public Uri resolveUri(@NonNull Uri uri)
	{
		RemoteFilesDbHelper dbHelper = this.dbHelper;
		uri_if:
		if("content".equals(uri.getScheme()))
		{
			if(!authority.equals(uri.getAuthority()))
				break uri_if;

			List<String> path = uri.getPathSegments();

			if(isRemoteFilesPath(path) && Debug.check(dbHelper!=null))
			{
				String[] selectionArgs = {String.valueOf(ContentUris.parseId(uri))};
				Cursor c = dbHelper.getReadableDatabase().query("remote_files", RemoteFilesDbHelper.DATA_COLUMNS,
						"_id =? ", selectionArgs, null, null, null);
				// An empty result closes the cursor at once, so only a cursor placed on its first
				// row goes on.
				if (c != null && !c.moveToFirst())
				{
					c.close();
					c = null;
				}

				if (c != null)
				{
					String data = null;
					try
					{
						data = c.getString(0);
					}
					catch(Throwable e)
					{
						e.printStackTrace();
					}
					finally {
						c.close();
					}

					if (data != null)
					{
						Uri result = Uri.parse(data);
						// strip the secure mode prefix from the stored scheme
						if (result.getScheme().startsWith("secure_mode_"))
							result = result.buildUpon().scheme(result.getScheme().substring(12)).build();
						// The prefix "secure_mode_" is 12 characters long, so a stored
						// "secure_mode_file" scheme comes back as "file".
						return result;
					}
				}

				break uri_if;
			}

			if("remote_files".equals(path.get(0))) {
				// not base64 encoded
			}
			else
			{
				String last = path.get(path.size() - 1);
				if (!"0".equals(last))
					break uri_if;

				try {
					String encoded = "";
					// Every segment except the trailing "0" marker is joined back in order before
					// decoding, which reverses the chunking in buildEntryUri.
					for (int i = 0; i < path.size() - 1; ++i) {
						encoded += path.get(i);
					}
					return Uri.parse(new String(Base64.decode(encoded, Base64.URL_SAFE)));

				} catch (IllegalArgumentException e) {
					Debug.logException(e);
				}
			}
		}

		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}

	@Nullable
	@Override
	public String getType(Uri uri)
	{
		// The entry is loaded on a worker thread without requiring a connection; any failure, or a
		// missing entry, yields a null type.
		FileEntry entry;
		try {
			Callable<FileEntry> task = new Callable<FileEntry>()
			{
				@Override
				public FileEntry call() throws Exception
				{
					final Uri uriPar = uri;
					return EntryUriProvider.this.loadEntry(uriPar, null, false, false, false);
				}
			};

			entry = ThreadedCallable.runAndWait(task);
		} catch(Throwable e)
		{
			return null;
		}
		if(entry==null)
			return null;
		return entry.getMimeType();
	}

	@Nullable
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// The only accepted insert stores a session id under the resolved uri in the shared
		// offline helper map, which is created on first use, and returns the input uri unchanged.
		if(values!=null && values.containsKey("com.fenlerel.provider.EntryUriProvider.SESSION_ID"))
		{
			String sessionID = values.getAsString("com.fenlerel.provider.EntryUriProvider.SESSION_ID");
			Uri resolved = resolveUri(uri);
			OfflineFileHelper helper = OfflineFileHelper.instance;
			if (helper.localPathMap == null)
				helper.localPathMap = new HashMap<>();
			helper.localPathMap.put(resolved, sessionID);
			return uri;
		}

		throw new UnsupportedOperationException();
	}


	@Nullable
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException
	{
		return openFile(uri, mode);
	}

	@Nullable
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		// Both "wt" and "tw" become plain "w"; any other mode apart from "r" and "w" is reported
		// to analytics and ends in FileNotFoundException.
		if("wt".equals(mode) || "tw".equals(mode))
			mode = "w";

		String caller = getCallingPackage();
		if("r".equals(mode) || "w".equals(mode))
		{
			try
			{
				RemoteFileOpener rfo = new RemoteFileOpener(this, uri, mode, caller);
				ParcelFileDescriptor pfd = ThreadedCallable.runAndWait(rfo);
				return pfd;

			} catch (FileNotFoundException e)
			{
				throw e;
			} catch (Throwable e)
			{
				// A cancelled account sign-in is turned into its FileNotFoundException subtype,
				// and a read-access RuntimeException is rethrown; any other error falls through to
				// a plain FileNotFoundException.
				if(e.getCause() instanceof AccountAuthCanceledException)
				{
					throw new AccountAuthCanceledFnfException();
				}

				String msg = e.getMessage();
				if(msg != null && msg.contains(ApiErrorCode.faeNoReadAccess.toString()))
				{
					if(e instanceof RuntimeException )
						throw (RuntimeException)e;
				}
			}
		}
		else {
			Analytics.sendExperimentPair("rf_mode_error", mode, "caller", caller);
		}

		throw new FileNotFoundException();
	}

	@Nullable
	@Override
	public Cursor query(Uri uri, String[] projs, String selection, String[] selectionArgs, String order)
	{
		UriOps.UriResolver uriResolver = UriOps.resolver;

		// if query to root attempt to extract id from parameter
		long _id = -1;
		try {
			// ContentUris.parseId gives -1 when the uri has no last segment and throws when that
			// segment is not a number, and both cases leave _id negative.
			_id = ContentUris.parseId(uri);
		}catch(NumberFormatException e) {}

		if(_id<0)
		{
			if(selection==null ||   // we accept only ids selectors
					selectionArgs==null || selectionArgs.length!=1 ||
					selection.contains("_id")==false)
			{
				_id = -1;
			}
			else
			{
				try {
					_id = Integer.valueOf(selectionArgs[0]);
				} catch(NumberFormatException e) {}

				if(_id<0)
					_id = -1;
			}

			uri = ContentUris.withAppendedId(uri,_id);
		}

		Uri resolved = resolveUri(uri);
		if(resolved==null)
			return null;

		if (projs == null)
			projs = new String[]{
					"_display_name",
					"title",
					"_size",
					"mime_type",
					"date_modified",
					"last_modified",
					"_data",
					"_id"
			};


		// Asking for "_size" makes the entry load below bypass the cache, so the reported size is
		// read fresh.
		boolean needLength = false;
		for(String proj:projs)
		{
			if(proj.equals("_size"))
			{
				needLength = true;
				break;
			}
		}

		Object [] vals = new Object[projs.length];

		FileEntry fe = null;
		int p = 0;
		for(String proj:projs)
		{
			Object val = null;

			// A local path is given only for plain file uris that are not vault uris and do not
			// end in ".FC"; callers accepted by isKnownAppPackage get the encoded form, all others
			// get the decoded path.
			if("_data".equals(proj))
			{
				 if(resolved.getScheme().equals("file") && (resolved.getPath().endsWith(".FC") == false) && VaultState.isVaultUri(resolved) == false)
				 {
					 String caller = getCallingPackage();
					 if (KnownAppPackages.isKnownAppPackage(caller))
						 val = resolved.getEncodedPath();
					 else
						 val = resolved.getPath();
				 }
				 else
				 {
					val = null;
				 }
			}
			else if("com.fenlerel.provider.EntryUriProvider.REAL_URI".equals(proj)
					&& resolved.getPath().endsWith(".FC") == false && VaultState.isVaultUri(resolved) == false)
			{
				val = resolved;
			}
			else
			{
				// The entry is loaded at most once per query, for the first column that needs it;
				// if that fails, the whole query returns null.
				if (fe == null)
				{
					try
					{
						fe = loadEntry(null, resolved, false, false, needLength);
					} catch (FileNotFoundException e)
					{
						return null;
					}
				}

				if (fe == null)
					return null;

				if ("_display_name".equals(proj) || "title".equals(proj))
				{
					val = fe.getName();
				}
				else if ("_size".equals(proj))
				{
					val = fe.getQuotaUsed();
				}
				else if ("mime_type".equals(proj))
				{
					val = fe.getMimeType();
				}
				else if ("date_modified".equals(proj))
				{
					// Converts milliseconds to seconds by integer division, so 1500 becomes 1;
					// "last_modified" keeps milliseconds.
					val = (fe.getTimestamp() / 1000);
				}
				else if ("last_modified".equals(proj))
				{
					val = (fe.getTimestamp());
				}
				else if ("_id".equals(proj))
				{
					// The "_id" column is always reported as 0, and unknown column names stay
					// null.
					val = 0;
				}
			}

			vals[p++] = val;
		}

		MatrixCursor mc = new MatrixCursor(projs,1);
		mc.addRow(vals);

		return mc;
	}
}
