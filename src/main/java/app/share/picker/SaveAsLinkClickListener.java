/*
 * Positive-button handler of the share-as-link dialog. It hands the bundle's file to the task
 * manager's cutWithOptions, with the signed-in user's drive root as destination and read access,
 * and reports back through a ShareCallbackAdapter.
 */
package app.share.picker;

import android.content.DialogInterface;
import android.net.Uri;

import com.fenlerel.office.chat.ChatBundle;

import app.backup.FileOps;
import app.chat.FilePropertiesDialog;
import app.cloud.listing.CloudUris;
import app.core2.BaseApplication;
import app.storage.locations.ui.DeviceUtils;
import net.ixrino.NetworkUtils;

import java.util.Objects;

public final class SaveAsLinkClickListener implements DialogInterface.OnClickListener {
    public final boolean asCopy;
    public final ChatBundle bundle;
    public final ShareFileActivity activity;

    public SaveAsLinkClickListener(ShareFileActivity shareFileActivity, ChatBundle chatBundle, boolean asCopy) {
        this.activity = shareFileActivity;
        this.bundle = chatBundle;
        this.asCopy = asCopy;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Objects.requireNonNull(activity);
        // Without a strict network connection it only shows the no-network dialog and starts
        // nothing.
        if (!NetworkUtils.isStrictNetworkAvailable()) {
            DeviceUtils.showNoNetworkDialog(activity, null);
            return;
        }
        Uri buildRootUri = CloudUris.buildRootUri(BaseApplication.getLoginService().getUserName());
        Uri uploadUri = bundle.getUploadUri();
        Uri uri = null;
        // asCopy selects the upload uri that populateBundle stored, when there is one. Otherwise,
        // and whenever asCopy is false, the original file uri is used.
        if (asCopy && uploadUri != null) {
            uri = bundle.getUploadUri();
        } else {
            uri = bundle.getFileUri();
        }
        // The source's parent folder is passed as the origin. bundle.isDir tells the task whether
        // it is moving a folder.
        activity.getTaskManager().cutWithOptions(new Uri[]{uri}, FileOps.getParentUri(uri), buildRootUri, false, null, null, FilePropertiesDialog.READ_ACCESS, new ShareCallbackAdapter(activity), bundle.isDir);
    }
}
