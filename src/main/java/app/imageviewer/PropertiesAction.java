/*
 * Permission callback that shows the properties dialog for one file over the image viewer once
 * permission is granted. A denial returns without showing anything.
 */
package app.imageviewer;

import android.net.Uri;

import com.fenlerel.fc_common.imageviewer.ImageViewActivity;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.dialog.TransactionDialogFragment;

import app.core.PermissionCallback;
import app.accounts.files.FileEntry;
import app.core2.BaseApplication;

public class PropertiesAction extends PermissionCallback {

    public final FileEntry file;
    public final ImageViewActivity activity;

    public PropertiesAction(ImageViewActivity activity, FileEntry file) {
        super();
        this.file = file;
        this.activity = activity;
    }

    @Override
    public void handleResult(boolean permission) {
        if (!permission)
            return;
        // The dialog is created and shown later in a Runnable on BaseApplication.mainHandler, not
        // inside handleResult itself.
        BaseApplication.mainHandler.post (new Runnable() {
            @Override
            public void run() {
                TransactionDialogFragment propsDlg = DirFragment.createTransactionDialog(file, R.id.properties);
                Uri parentUri = activity.parentUri;
                // Only a parent URI with the lib scheme adds FakeSearchUri true to the dialog
                // arguments; a null parent skips this.
                if(parentUri != null && parentUri.getScheme().equals("lib")) {
                    propsDlg.getArguments().putBoolean("FakeSearchUri", true);
                }
                propsDlg.showFromActivity(activity);
            }
        });
    }
}
