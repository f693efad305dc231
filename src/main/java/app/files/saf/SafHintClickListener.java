/*
 * Handles the buttons of a storage-access hint dialog. The positive button opens the system
 * app-details settings page of the documents UI package, and any other button shows a
 * permission-denied message.
 */
package app.files.saf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.safpermrequest.SafRequestHint;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

public class SafHintClickListener implements DialogInterface.OnClickListener {
    public final SafRequestHint hint;

    public SafHintClickListener(SafRequestHint hint) {
        this.hint = hint;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            PackageManager pm = hint.getPackageManager();
            // The package lookup only confirms that the documents UI is installed; when it is
            // absent, the exception is logged and no settings screen opens.
            try {
                pm.getPackageInfo("com.android.documentsui",
                        PackageManager.GET_META_DATA);
                CommonUtils.startActivitySafely(hint, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:com.android.documentsui")));
            } catch (PackageManager.NameNotFoundException e) {
                Debug.logException(e);
            }
        } else {
            hint.showPermissionDeniedToast();
        }
        // This runs after either branch, so offerShown is cleared whichever button was pressed.
        hint.offerShown = false;
    }
}
