/*
 * Serves entries of ZIP archives through a content provider whose authority is the package name
 * plus .zip. The URI path holds the archive's source path in segment 0, its id in segment 1, the
 * entry path in segment 2 and a root-relative path in segment 3. openArchive rebuilds the archive
 * URI from the first two segments and fetches the open ZipFile from SoftFileCache. findEntry then
 * looks the entry up by name, and the size and stream calls both go through that pair.
 */
package com.fenlerel.archive.zip;

import android.net.Uri;
import android.os.Binder;

import app.files.FileUtils2;
import app.files.Locations;
import app.about.util.MimeUtils;
import app.cache.zip.SoftFileCache;
import app.cache.zip.ZipCache;
import app.core2.BaseApplication;
import e.k.remotefiles.AbstractFileProvider;
import app.uri.ZipUris;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import app.archive.zip.ZipFile;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

public final class ZipProvider extends AbstractFileProvider {

	public static final String AUTHORITY;
	static {
		AUTHORITY = BaseApplication.get().getPackageName() + ".zip";
	}

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	@Override
	public String getType(Uri uri) {
		return MimeUtils.getMimeTypeByExtension(FileUtils2.getFileExtension(Locations.getPathSegment(uri, 2)));
	}

	@Override
	public String getDisplayName(Uri uri) throws Exception {
		// Returns the part after the last slash, so docs/a/readme.txt gives readme.txt. A name
		// with no slash comes back whole.
		String fullPath = Locations.getPathSegment(uri, 2);
		int lastSlashIndex = fullPath.lastIndexOf('/');
		if (lastSlashIndex != -1) {
			return fullPath.substring(lastSlashIndex + 1);
		}
		return fullPath;
	}

	@Override
	public long getSize(Uri uri) throws Exception {
		ZipFile archive = openArchive(uri);
		ZipArchiveEntry entry = findEntry(archive, uri);
		// A missing entry is reported as a FileNotFoundException naming the entry path.
		if (entry == null) {
			throw new FileNotFoundException(Locations.getPathSegment(uri, 2));
		}
		return entry.getSize();
	}

	@Override
	public long getDateModified(Uri uri) {
		// Clears the Binder caller identity before the cache lookup. Any failure is printed and
		// reported as -1.
		Binder.clearCallingIdentity();
		try {
			Uri archiveUri = Uri.parse(Locations.getPathSegment(uri, 0));
			return ZipCache.getInstance().getModified(archiveUri);
		} catch (Throwable e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	public InputStream openInputStream(Uri uri) throws IOException {
		String rootRelativePath = Locations.getPathSegment(uri, 3);
		ZipFile archive = openArchive(uri);
		ZipArchiveEntry entry = findEntry(archive, uri);
		return archive.getInputStream(entry, rootRelativePath);
	}

    public static ZipArchiveEntry findEntry(ZipFile archive, Uri originalUri) throws IOException {
        String entryPath = Locations.getPathSegment(originalUri, 2);
        // nameMap can hold several entries under one name. Only the first is used, and null means
        // the name has no entry.
        LinkedList<ZipArchiveEntry> lst = archive.nameMap.get(entryPath);
        return lst != null ? lst.getFirst() : null;
    }

	public static ZipFile openArchive(Uri uri) throws IOException {
		Binder.clearCallingIdentity();

		// Segments 0 and 1 together rebuild the key under which SoftFileCache holds the
		// already-opened archive.
		String sourcePath = Locations.getPathSegment(uri, 0);
		String sourceId = Locations.getPathSegment(uri, 1);
		Uri originalUri = ZipUris.buildOriginalUri(sourcePath, sourceId);
		return (ZipFile) SoftFileCache.getInstance().get(originalUri);
	}
}
