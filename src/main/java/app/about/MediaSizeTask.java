/*
 * Background task that asks MediaStore for the summed _size of external images and of external
 * videos and adds the two totals. It publishes the result both in OfflineFiles.cachedMediaSize and
 * in the backup preferences under backupMediaSize. Both writes happen while holding the
 * OfflineFiles.class lock, so readers that take the same lock see them change together.
 */
package app.about;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.fenlerel.android.ui.Debug;

import app.core2.BaseApplication;
import app.tasks.VoidTask;

public final class MediaSizeTask extends VoidTask {
	// Sums the sizes of all images and videos and stores the total in the backup preferences
	@Override
	public void doInBackground() {
		long size = 0;

		ContentResolver cr = BaseApplication.get().getContentResolver();
		// Using sum(_size) as the projection makes the provider return the total as one aggregate
		// value instead of a row per file.
		try (Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			new String[]{"sum(_size)"},
			null,
			null,
			null)) {
			if (Debug.check(cursor.moveToNext())) {
				size += cursor.getLong(0);
			}
		}

		try (Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
			new String[]{"sum(_size)"},
			null,
			null,
			null)) {
			if (Debug.check(cursor.moveToNext())) {
				size += cursor.getLong(0);
			}
		}

		// apply() writes the preference in the background, but the field is updated at once under
		// the lock.
		synchronized (OfflineFiles.class) {
			OfflineFiles.cachedMediaSize = size;
			OfflineFiles.getBackupPrefs().edit()
				.putLong("backupMediaSize", size)
				.apply();
		}
	}
}
