/*
 * Background step that deletes every row for the cloud Uri, pending or finished, together with
 * their local files, and then cancels chat uploads for that Uri.
 */
package app.files.offline;

import android.net.Uri;

import app.chat.pending.ChatMessages;

public final class UriCleanupTask implements Runnable {
    public final Uri uri;

    public UriCleanupTask(Uri uri) {
        this.uri = uri;
    }

    private void work() {
        OfflineFilesDatabase instance = OfflineFilesDatabase.getInstance();
        instance.deleteByCloudUri(uri);
        ChatMessages.cancelUploads(uri, null);
    }

    @Override
    public final void run() {
        work();
    }
}
