/*
 * Converts between Storage Access Framework content URIs and a "storage:" form, in which
 * SEPARATOR_MARK and a relative path follow the tree root; toContentUri swaps the scheme back.
 * getRootUri and getRelativePath split a storage URI at its last mark. getDocumentFile rebuilds a
 * document from those two parts through UriOps, and the listing, lookup and write methods all
 * start from it. Folder listings come from a DocumentsContract child-documents query filtered by
 * EntryFilter. Display titles for each root live in the StorageProps preferences: saveStorageProps
 * writes them and getDisplayName reads them.
 */
package com.fenlerel.libfilemng.fragment.documentfile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import app.core2.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.libfilemng.entry.DocumentFileEntry;
import com.fenlerel.libfilemng.servers.EntryFilter;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.office.util.MimeTypes;
import com.fenlerel.util.FileUtils;
import com.fenlerel.util.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class DocumentFileUtils
{
	static
	{
		// Runs once when the class loads, before SEPARATOR_MARK is assigned.
		DebugFlags.initUserFlags();

		SEPARATOR_MARK = "\uE000";
	}

	/**
	 * Marks where the root part of a storage URI ends and the relative path begins. Names appended
	 * by buildChildUri, getChildUri and treeToStorageUri get it as a prefix, and getRootUri and
	 * getRelativePath split on its last occurrence.
	 */
	public final static String SEPARATOR_MARK;

	@TargetApi(21)
	private static List<DocumentFileEntry> queryChildEntries(Uri docTreeUri, Uri parentStorageUri)
	{
		ContentResolver contentResolver = BaseApplication.get().getContentResolver();
		// Builds the children URI from the tree URI and that URI's own document ID, so the query
		// lists the direct children of that document.
		Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(docTreeUri, DocumentsContract.getDocumentId(docTreeUri));
		Cursor cursor = null;
		List<DocumentFileEntry> ret = new ArrayList<DocumentFileEntry>();
		try
		{
			String[] value = new String[6];
			value[0] = DocumentsContract.Document.COLUMN_DOCUMENT_ID;
			value[1] = DocumentsContract.Document.COLUMN_DISPLAY_NAME;
			value[2] = DocumentsContract.Document.COLUMN_MIME_TYPE;
			value[3] = DocumentsContract.Document.COLUMN_FLAGS;
			value[4] = DocumentsContract.Document.COLUMN_SIZE;
			value[5] = DocumentsContract.Document.COLUMN_LAST_MODIFIED;
			cursor = contentResolver.query(childrenUri, value, null, null, null);
			BaseApplication.get().checkCallingOrSelfUriPermission(parentStorageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// Each row becomes one DocumentFileEntry that also carries both URIs. Any exception,
			// including one thrown from a null cursor, is reported and ends the loop, and the
			// entries read so far are still returned.
			while (cursor.moveToNext())
			{
				ret.add(new DocumentFileEntry(cursor, docTreeUri, parentStorageUri));
			}

		}
		catch (Exception e)
		{
			new StringBuilder("Failed query: ").append(e);
			Debug.report(e);
		}
		finally
		{
			// The cursor is closed here on both the success path and the failure path.
			IoUtils.closeCursor(cursor);
		}
		return ret;
	}

	public static String getDisplayName(Uri uri)
	{
		String displayName = BaseApplication.get().getSharedPreferences("com.fenlerel.office.StorageProps", Context.MODE_PRIVATE).getString(uri.toString(), "");
		// A non-empty title saved by saveStorageProps under uri.toString() wins. Otherwise the
		// name is derived through UriOps.getDocumentPath.
		return TextUtils.isEmpty(displayName) ? UriOps.getDocumentPath(android.support.v4.e.a.b(BaseApplication.get(), uri)) : displayName;
	}

	public static String getLastSegmentName(Uri uri)
	{
		String segmentName = Uri.decode(uri.getLastPathSegment());
		// The last segment is decoded and every mark is removed from it; a null or empty segment
		// is returned without replacement.
		return TextUtils.isEmpty(segmentName) ? segmentName : segmentName.replace(SEPARATOR_MARK, "");
	}

	public static Uri buildChildUri(Uri rootUri, String name)
	{
		new StringBuilder("converting: ").append(rootUri).append(",").append(name);
		// A null root gives null. Otherwise the scheme becomes "storage", the rest is kept as
		// encoded, and mark+name is appended unless name is empty.
		if (rootUri == null)
			return null;

		Uri ret = Uri.parse("storage:" + rootUri.getEncodedSchemeSpecificPart());
		if (!TextUtils.isEmpty(name))
			ret = Uri.withAppendedPath(ret, SEPARATOR_MARK + name);

		new StringBuilder("converted to: ").append(ret.toString());
		return ret;
	}

	@TargetApi(21)
	public static IListEntry[] listFolderEntries(Uri storageUri)
	{
		List<IListEntry> ret = new ArrayList<IListEntry>();

		new StringBuilder("enumFolder: ").append(storageUri);
		// Below API 21 the method returns an empty array.
		if (!Debug.check(Build.VERSION.SDK_INT >= 21))
		{
			IListEntry[] localArray = ret.toArray(new IListEntry[ret.size()]);
			return localArray;
		}
		android.support.v4.e.a docFile = DocumentFileUtils.getDocumentFile(storageUri);
		if (docFile != null)
		{
			List<DocumentFileEntry> entries = queryChildEntries(docFile.a(), storageUri);

			for (DocumentFileEntry entry : entries)
			{
				// Entries rejected by EntryFilter are dropped, except a file named
				// .file_commander_files_do_not_delete (any case), which is always kept.
				if (EntryFilter.accept(entry) || ".file_commander_files_do_not_delete".equalsIgnoreCase(entry.getFileName()))
					ret.add(entry);
			}
		}

		IListEntry[] localArray = ret.toArray(new IListEntry[ret.size()]);
		return localArray;
	}

	public static Uri toContentUri(Uri storageUri)
	{
		return (storageUri != null) ? Uri.parse("content:" + storageUri.getEncodedSchemeSpecificPart()) : null;
	}

	public static Uri treeToStorageUri(Uri treeUri)
	{
		Uri.Builder uriBuilder = new Uri.Builder().scheme("storage").encodedAuthority(treeUri.getEncodedAuthority());
		String[] path = treeUri.getEncodedPath().split("/");
		// Accepts only a path of the form /tree/<id>/document/<docId>; any other shape returns
		// null. Splitting on "/" yields five parts, the first of which is empty.
		if (path.length == 5 && "tree".equals(path[1]) && "document".equals(path[3]))
		{
			uriBuilder.appendEncodedPath("tree").appendEncodedPath(path[2]);
			// The document ID is expected to start with the tree ID, and the remainder becomes the
			// relative path. For example, tree "vol%3Adir" and document "vol%3Adir%2Fsub" leave
			// "%2Fsub", which decodes to "/sub" and then becomes "sub" once the leading slash is
			// dropped.
			String decoded = Uri.decode(path[4].substring(path[2].length()));
			String pathDecoded;

			// drop a leading slash from the document path
			if (decoded.length() > 0 && decoded.charAt(0) == '/')
				pathDecoded = decoded.substring(1);
			else
				pathDecoded = decoded;

			uriBuilder.appendEncodedPath(SEPARATOR_MARK + pathDecoded);
			return uriBuilder.build();
		}
		return null;
	}

	public static android.support.v4.e.a getDocumentFile(Uri storageUri)
	{
		new StringBuilder("getDocumentFileByUri for: ").append(storageUri);

		Uri rootUri = getRootUri(storageUri);
		String relPath = getRelativePath(storageUri);

		android.support.v4.e.a ret = UriOps.createSafDocument((String) rootUri.getPathSegments().get(1), relPath);
		new StringBuilder("file is: ").append(ret != null ? ret.a() : ret);
		return ret;
	}

	public static String getRelativePath(Uri storageUri)
	{
		new StringBuilder("get path for: ").append(storageUri);
		String ret = "";
		if ((storageUri != null) && (storageUri.getScheme().equals("storage")))
		{
			String schemeSpecific = storageUri.getEncodedSchemeSpecificPart();

			// For "storage:X" + mark + "a/b", the result is "a/b"; index + 1 skips the
			// one-character mark. A URI with no mark, with a mark at position 0, or a null or
			// non-storage URI gives "".
			int index = schemeSpecific.lastIndexOf(SEPARATOR_MARK);
			if ((index > 0) && (schemeSpecific.length() > index))
				ret = schemeSpecific.substring(index + 1);
		}
		return ret;
	}

	public static Uri getRootUri(Uri storageUri)
	{
		new StringBuilder("getRoot for: ").append(storageUri);
		Uri ret = storageUri;
		if (storageUri != null && storageUri.getScheme().equals("storage"))
		{
			String schemeSpecific = storageUri.getEncodedSchemeSpecificPart();
			int index = schemeSpecific.lastIndexOf(SEPARATOR_MARK);
			// The part before the last mark is kept with the storage scheme; if there is no mark,
			// the whole URI is kept. Null or non-storage URIs are returned unchanged.
			ret = Uri.parse("storage:" + (index > 0 ? schemeSpecific.substring(0, index) : schemeSpecific));

			new StringBuilder("root is: ").append(ret);
		}

		return ret;
	}

	public static Uri getChildUri(Uri storageUri, String name)
	{
		Uri ret;
		new StringBuilder("getChild for: ").append(storageUri).append(", ").append(name);

		ret = storageUri;

		if (ret != null && name != null)
		{
			Uri rootUri = getRootUri(storageUri);
			String path = getRelativePath(storageUri);
			// Joins the existing relative path and the name, so "a" plus "b" gives mark+"a/b", and
			// an empty path gives mark+"b". A null URI or null name returns storageUri unchanged.
			String relativePath = path + (TextUtils.isEmpty(path) ? "" : File.separator) + name;
			ret = Uri.withAppendedPath(rootUri, SEPARATOR_MARK + relativePath);
		}

		return ret;
	}

	public static IListEntry getChildEntry(Uri storageUri, String filename)
	{
		android.support.v4.e.a docFile = getDocumentFile(storageUri);
		// Returns null when no child has that name; the folder URI must resolve to a document, or
		// this line fails.
		android.support.v4.e.a chDoc = docFile.b(filename);
		return chDoc != null ? new DocumentFileEntry(chDoc, storageUri) : null;
	}

	@SuppressLint("CommitPrefEdits")
	public static void saveStorageProps(Uri rootUri, String title)
	{
		SharedPreferences.Editor edit = BaseApplication.get().getSharedPreferences("com.fenlerel.office.StorageProps", Context.MODE_PRIVATE).edit();
		// Keyed by rootUri.toString(), which is the same key getDisplayName uses for its lookup.
		edit.putString(rootUri.toString(), title);

		VersionCompatibilityUtils.getInstance().applyEditor(edit);
	}

	public static Uri getUriForDocumentFile(android.support.v4.e.a docFile)
	{
		Uri ret = null;
		// A null document gives null. Otherwise its own URI is used, unless UriOps finds a sibling
		// document with a content URI; in that case the result is the storage form from
		// treeToStorageUri, which can be null.
		if (docFile != null)
		{
			ret = docFile.a();

			android.support.v4.e.a siblingDoc = UriOps.getSiblingDocument(docFile);

			if (siblingDoc != null)
			{
				Uri uri = siblingDoc.a();
				if (uri != null && uri.getScheme() != null && uri.getScheme().equals("content"))
				{
					ret = DocumentFileUtils.treeToStorageUri(uri);
				}
			}
		}
		return ret;
	}

	public static IListEntry writeStreamToFile(Uri directoryUri, String filename, InputStream inputStream) throws IOException
	{
		IListEntry newFile = null;
		android.support.v4.e.a docDirectory = getDocumentFile(directoryUri);
		if (docDirectory != null)
		{
			String contentType = MimeTypes.getMimeTypeForExtension(DocumentFileEntry.getExtension(filename));

			// An unknown extension falls back to the generic document MIME type. A child that
			// already has this name is reused rather than created again.
			contentType = TextUtils.isEmpty(contentType) ? "vnd.android.document/file" : contentType;
			android.support.v4.e.a newChild = docDirectory.b(filename);
			if (newChild == null)
				newChild = docDirectory.a(contentType, filename);

			if (newChild != null)
			{
				OutputStream os = null;

				try
				{
					// The content is copied into the reused or newly created child, and the output
					// stream is closed even when the copy fails.
					os = BaseApplication.get().getContentResolver().openOutputStream(newChild.a());
					FileUtils.copyStream(inputStream, os);
				}
				finally
				{
					IoUtils.closeStream(os);
				}
				newFile = new DocumentFileEntry(newChild, directoryUri);
			}
			else
				throw new FileNotFoundException();
		}
		else
			throw new FileNotFoundException();

		return newFile;
	}
}
