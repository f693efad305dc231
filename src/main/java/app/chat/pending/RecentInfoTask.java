/*
 * Background task that writes recent-file information for each given file through
 * UriOps.accountBridge and resets that file's server-update flag. It then broadcasts
 * file_opened_recent_info_updated and flags the handler's event as done.
 */
package app.chat.pending;

import android.content.Intent;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.office.chat.pending.PendingEventsIntentService;

import app.tasks.VoidTask;
import app.backup.UriOps;

import java.util.List;

public class RecentInfoTask extends VoidTask {

    public final List<RecentFile> files;
    public final PendingEventsIntentService.RecentFilesHandler service;

    public RecentInfoTask(PendingEventsIntentService.RecentFilesHandler chatIntentService,
                          List<RecentFile> files) {
        this.service = chatIntentService;
        this.files = files;
    }

    @Override
    public void doInBackground() {
        // A null or empty list fails the debug assertion and returns early, so nothing is
        // broadcast and the event is not flagged done.
        if (files == null || files.isEmpty()) {
            Debug.assertFailed();
            return;
        }

        for (RecentFile file : files) {
            UriOps.accountBridge.setRecentInfo(file.getDate().getTime(),
                file.getType(), file.getResult().getKey());
            UriOps.accountBridge.setNeedRecentInfoUpdateFromServer(file.getResult().getKey(), 0);
        }
        Intent intent = new Intent("file_opened_recent_info_updated");
        BroadcastHelper.broadcastManager.sendBroadcast(intent);

        // Flagged done only after every file has been written and the broadcast sent.
        service.event._isDone = true;
    }
}
