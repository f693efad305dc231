/*
 * Reports an upload that has finished. Any result other than Success shows the upload-failed
 * toast. On success, it shows a plural message with the count and the destination folder's
 * navigation title. If the list is not empty, it also broadcasts "file_upload_finished" carrying
 * the first entry's URI. On success, data must not be null.
 */
package app.paste;

import android.content.Intent;
import android.net.Uri;

import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteArgs;

import app.accounts.files.FileEntry;
import app.backup.FileOps;
import app.core2.BaseApplication;

import java.util.List;

public final class UploadResultListener implements PasteOpListener {

    public final Uri uri;

    public UploadResultListener(Uri uri) {
        this.uri = uri;
    }

    @Override
    public final void onOpCompleted(PrivoViaManager.OpType opType, PrivoViaManager.OpResult result, List<FileEntry> data, PasteArgs pasteArgs) {
        Uri uri = this.uri;
        if (result != PrivoViaManager.OpResult.Success) {
            BaseApplication.showLongToast(R.string.box_net_err_upload_failed);
        } else {
            String name = FileOps.getNavigationTitle(uri);
            // data.size() selects the plural form and fills the first argument; the folder title
            // fills the second.
            String msg2 = BaseApplication.get().getResources().getQuantityString(R.plurals.files_uploaded_to, data.size(), data.size(), name);
            BaseApplication.showLongToast(msg2);

            if (data.size() > 0) {
                Intent intent = new Intent("file_upload_finished");
                // Only the first entry's URI is sent; the other entries are not included.
                FileEntry uploadedDirEntry = data.iterator().next();
                intent.putExtra("file_uri", uploadedDirEntry.getUri());
                BroadcastHelper.broadcastManager.sendBroadcast(intent);
            }
        }
    }
}
