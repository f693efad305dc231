/*
 * Background task that queues a local file for upload to cloudUri. It keeps the file in the
 * offline folder or copies it into the cache, records a pending row, and saves a chat upload
 * bundle whose hash becomes the row's task id. When no strict network is available it shows a
 * pending notification. The callback receives onUploadFinished even though the upload is only
 * queued.
 */
package app.files.offline;

import android.net.Uri;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.office.chat.ChatBundle;

import app.about.BaseMarker;
import app.chat.ChatHelper;
import app.cloud.listing.CloudUris;
import app.files.FileUtils2;
import app.helpers.AppHelpers;
import app.tasks.VoidTask;
import app.tempfolder.TempFolder;
import app.versions.conflict.SendMessageTask;
import net.ixrino.NetworkUtils;

import java.io.File;
import java.io.IOException;

public final class UploadTask extends VoidTask {

    public final Uri localUri;

    public final Uri cloudUri;

    public final TempFolder cacheDir;

    public final BaseMarker callback;
    public final Files.DeduplicateStrategy strategy;
    public final String mimeType;

    public UploadTask(Uri localUri, Uri cloudUri, TempFolder cacheDir, BaseMarker callback, Files.DeduplicateStrategy strategy, String s) {
        this.localUri   = localUri;
        this.cloudUri   = cloudUri;
        this.cacheDir   = cacheDir;
        this.callback   = callback;
        this.strategy   = strategy;
        this.mimeType   = s;
    }

    @Override
    public void doInBackground() {
        Uri localUri            = this.localUri;
        File src                = new File(localUri.getPath());
        String cloudFileName    = CloudUris.getDisplayTitle(cloudUri);

        // Files outside the offline folder are copied into the cache first
        if (!OfflineFileHelper.getOfflineFilesDir().equals(src.getParent())) {
            String name = FileUtils2.getFileNameWithoutExtension(cloudFileName);
            String ext  = FileUtils2.getExtensionWithDot(cloudFileName);
            long l      = System.currentTimeMillis();

            // The copy is named after the cloud title plus the current milliseconds: "report.pdf"
            // at 12345 becomes "report_12345.pdf" in cacheDir.root, and localUri then points at
            // that copy.
            File temp = new File(cacheDir.root, AppHelpers.newBuilderTwo(name, "_").append(l).append(ext).toString());
            try {

                FileUtils2.copyFile(src, temp);
                src         = temp;
                localUri    = Uri.fromFile(temp);

            } catch (IOException e) {
                e.printStackTrace();
                // A non-null callback must be a SendMessageTask. On copy failure nothing is
                // recorded and the method stops here.
                if (callback != null)
                    ((SendMessageTask) callback).onUploadFailed(e);
                return;
            }
        }

        OfflineFileHelper offlineFileHelper = OfflineFileHelper.instance;

        OfflineFilesDatabase db = OfflineFilesDatabase.getInstance();
        // The row is pending with saved set to -1; an existing finished copy of cloudUri is
        // converted in place, and its old file may be deleted, as saveEntry does.
        db.saveEntry(cloudUri, localUri, src.length(), System.currentTimeMillis(), -1, null, strategy, mimeType);

        String sessionId = offlineFileHelper.getPathForUri(cloudUri);
        ChatBundle bundle = OfflineFileHelper.createUploadBundle(localUri, cloudFileName, mimeType, cloudUri, strategy, null, sessionId);
        ChatHelper.saveOfflineFile(bundle, null, null);
        // The task id is derived from the bundle, so it is computed after the bundle is saved and
        // stored against the same localUri the row was saved with.
        int taskId = ChatHelper.hashBundleId(bundle);
        db.updateTaskId(taskId, localUri);

        if (!NetworkUtils.isStrictNetworkAvailable()) {
            OfflineFileHelper.showPendingNotification(cloudFileName, false);
        }

        if (callback != null) {
            ((SendMessageTask) callback).onUploadFinished(cloudUri, "unknown_pending_revision");
        }
    }
}
