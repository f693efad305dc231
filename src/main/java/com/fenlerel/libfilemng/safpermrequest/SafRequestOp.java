package com.fenlerel.libfilemng.safpermrequest;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.fenlerel.libfilemng.PendingOp;

import app.backup.FileManagerUtils;
import app.files.saf.SafFiles;

public abstract class SafRequestOp implements PendingOp {
	private static final long serialVersionUID = 777196355061641507L;

	/**
	 * Resolves a DocumentFile for the URI and turns its URI into a storage URI. Returns null when
	 * no DocumentFile resolves.
	 */
	public static Uri toSafUri(Uri docTreeUri) {
		Uri uri = null;
		final DocumentFile df = SafFiles.fromFileUri(docTreeUri);
		if (null != df) {
		    uri = FileManagerUtils.toStorageUri(df.getUri());
        }
		return uri;
	}
}
