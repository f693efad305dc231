/*
 * Requests WRITE_EXTERNAL_STORAGE as a dismissable step. Its dialog reports the result to an
 * optional callback and then closes the step.
 */
package app.backup;

import android.app.Activity;

import app.core.DialogCallback;
import app.core.PermissionRequestActivity;
import app.files.PermissionUtils;

public class WriteStoragePermissionPopup extends DismissableStep {
    /**
     * Null by default; PopupLauncher sets it before queueing the popup.
     */
    public DialogCallback callback = null;

    public WriteStoragePermissionPopup() {
        super("android.permission.WRITE_EXTERNAL_STORAGE", PermissionRequestActivity.WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
    }

    @Override
    public void showDialog(Activity activity) {
        // A DismissCallback passes the result on to callback and then dismisses this popup.
        PermissionUtils.requestStorageSetup(activity, new DismissCallback(this)).show(true);
    }
}
