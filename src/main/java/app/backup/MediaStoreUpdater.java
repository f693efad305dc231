/*
 * After any media scan completes, rewrites the format column across the whole files table, not
 * only the scanned path. The path and uri arguments are not read.
 */
package app.backup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import app.core2.BaseApplication;

public final class MediaStoreUpdater implements MediaScannerConnection.OnScanCompletedListener {
	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Rows with MTP format 0x3000 (undefined) are changed to 0x3001 (association)
		ContentValues v = new ContentValues();
		v.put("format", Integer.valueOf(12289));
		final Context ctx = BaseApplication.get();
		ContentResolver contentResolver = ctx.getContentResolver();
		// The where clause matches every row still holding the old value. A null selectionArgs is
		// fine because the clause has no placeholders.
		contentResolver.update(FileOps.filesUri, v, "format = 12288", null);
	}

}
