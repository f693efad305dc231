/*
 * Background task that takes the first RecentFile of a list and passes its time in milliseconds,
 * its type and its result key to FileOps.accountBridge.setRecentInfo. It then broadcasts
 * file_opened_recent_info_updated with EXTRA_REQUEST_LOAD set to true.
 */
package app.about;

import android.content.Intent;

import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.files.RecentFile;

import app.backup.FileOps;
import app.tasks.VoidTask;

import java.util.List;

public class RecentInfoTask extends VoidTask {
	public final List files;

	/**
	 * The callback argument is accepted but not stored or used.
	 */
	public RecentInfoTask(
		OfflineFiles.RecentsCallback accountFiles,
		List files
	) {
		this.files = files;
	}

	@Override
	public void doInBackground() {
		// Only element 0 is used. An empty list throws IndexOutOfBoundsException, and an element
		// that is not a RecentFile fails the cast.
		RecentFile recentFile = (RecentFile) files.get(0);
		String key = recentFile.getResult().getKey();
		FileOps.accountBridge.setRecentInfo(
			recentFile.getDate().getTime(),
			recentFile.getType(),
			key
		);
		Intent intent = new Intent("file_opened_recent_info_updated");
		intent.putExtra("EXTRA_REQUEST_LOAD", true);

		BroadcastHelper.broadcastManager.sendBroadcast(intent);
	}
}
