/*
 * Ends the permission flow for OfficeFilesActivity. A granted result goes on to handle the
 * activity's intent, and a refusal finishes the activity.
 */
package app.backup;

import app.core.PermissionCallback;

public class DismissResultListener extends PermissionCallback {

    public final OfficeFilesActivity activity;

    public DismissResultListener(OfficeFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleResult(boolean granted) {
        if (granted) {
            activity.handleIntent();
        } else {
            activity.finish();
        }
    }
}
