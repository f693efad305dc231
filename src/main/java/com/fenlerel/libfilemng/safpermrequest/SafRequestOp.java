package com.fenlerel.libfilemng.safpermrequest;

import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.fenlerel.libfilemng.PendingOp;

import app.backup.FileManagerUtils;
import app.backup.PendingOpActivity;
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

	@Nullable
	public static Uri convert(Uri uri) {
		return toSafUri(uri);
	}

	@Nullable
	public static Uri convertToSafUri(Uri uri) {
		return toSafUri(uri);
	}

	/**
	 * The folder uri as the installed resolver rewrites it, or the uri itself.
	 */
	public static Uri resolveUri(Uri uri) {
		Uri converted = FolderAndEntriesSafOp.uriResolver.convertUri(uri);
		return converted != null ? converted : uri;
	}

	/**
	 * Rewrites the op's uris to their storage-access form when needed, then runs it.
	 */
	public abstract void convertAndRun(PendingOpActivity pendingOpActivity);

	public abstract void fail(PendingOpActivity pendingOpActivity);

	public int getEntryCount() {
		return 0;
	}

	/**
	 * Lets go of the entries' cached state before the op is kept; true when the op can be kept.
	 */
	public boolean releaseEntries() {
		return true;
	}

	@Override
	public final void runOp(PendingOpActivity activity) {
		convertAndRun(activity);
	}

	@Override
	public final void cancelOp(PendingOpActivity activity) {
		fail(activity);
	}

	@Override
	public final int getOpState() {
		return getEntryCount();
	}

	@Override
	public boolean canSave() {
		return releaseEntries();
	}
}
