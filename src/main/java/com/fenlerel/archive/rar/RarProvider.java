/*
 * Serves files stored inside RAR archives through a content provider whose authority is the
 * package name plus .rar. Each call resolves the URI to its archive and node with RarArchive. The
 * node's FileHeader supplies the size and the data, and its segment name supplies the MIME type.
 */
package com.fenlerel.archive.rar;

import android.net.Uri;

import com.github.junrar.exception.RarException;

import app.about.util.MimeUtils;
import app.archive.rar.RarArchive;
import app.core2.BaseApplication;
import app.files.Locations;
import e.k.remotefiles.AbstractFileProvider;
import app.jalrevia.UriNode;

import com.github.junrar.rarfile.FileHeader;

import java.io.IOException;
import java.io.InputStream;

public class RarProvider extends AbstractFileProvider {

	public static final String AUTHORITY;
	static {
		AUTHORITY = BaseApplication.get().getPackageName() + ".rar";
	}

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	@Override
	public String getType(Uri uri) {
		RarArchive rarArchive = RarArchive.findArchive(uri);
		UriNode node = rarArchive.findNode(uri);
		return MimeUtils.getMimeTypeByName(node.segment);
	}

	@Override
	public String getDisplayName(Uri uri) throws Exception {
		return Locations.getFileName(uri.getPath());
	}

	@Override
	public long getSize(Uri uri) throws Exception {
		RarArchive rarArchive = RarArchive.findArchive(uri);
		UriNode node = rarArchive.findNode(uri);
		FileHeader fh = node.provider;
		// A node with no FileHeader reports 0 bytes. Otherwise the full unpacked size from the
		// header is used, not the compressed size.
		return fh == null ? 0 : fh.getFullUnpackSize();
	}

	@Override
	public InputStream openInputStream(Uri uri) throws IOException {
		RarArchive rarArchive = RarArchive.findArchive(uri);

		UriNode node = rarArchive.findNode(uri);
		// A node lacking a FileHeader has nothing to stream, so the caller gets null rather than
		// an exception.
		if (node.provider == null)
			return null;
		try {
			// The node's volume is selected before its entry is opened. A RarException comes back
			// as a null stream, not an IOException.
			if (rarArchive.rarFile.getVolume() != node.sourceInfo)
				rarArchive.rarFile.setVolume(node.sourceInfo);
			return rarArchive.rarFile.getInputStream(node.provider);
		} catch (RarException e) {
			e.printStackTrace();
			return null;
		}
	}
}
