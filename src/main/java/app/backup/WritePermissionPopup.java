/*
 * Asks for write-storage permission through a two-screen dialog: a pre-request explanation and a
 * denial screen with retry. It records how many times in a row the user has refused. The count
 * lives in filebrowser_settings under WRITE_SEQUENTIAL_DENIALS_COUNTER. It is read when the popup
 * is built, increased by each final refusal, and reset to zero by any new request.
 */
package app.backup;

import android.app.Activity;
import android.content.DialogInterface;

import com.fenlerel.RequestPermissionPrefsKey;
import com.fenlerel.filemano.R;

import app.core.DialogCallback;
import app.core.DialogHandler;
import app.core2.BaseApplication;
import prefs.sync.PrefsUtil;
import app.files.PermissionUtils;

public class WritePermissionPopup extends WriteStoragePermissionPopup {
    /**
     * Holds the stored refusal count. It is loaded in the constructor and written back to the same
     * prefs key every time it changes.
     */
    public int sequentialDenials = 0;

    public WritePermissionPopup() {
        this.sequentialDenials = PrefsUtil.getPrefs("filebrowser_settings").getInt("WRITE_SEQUENTIAL_DENIALS_COUNTER", 0);
    }

    @Override
    public void showDialog(Activity activity) {
        // Unless the permission is permanently denied, the popup is dismissed without showing when
        // the flag for the launch key in the permission prefs is already cleared. When it does
        // show, that flag is stored as false.
        if (!PermissionUtils.isPermissionPermanentlyDenied(this.message, activity)) {
            RequestPermissionPrefsKey key = RequestPermissionPrefsKey.OnAppLaunchWriteStorage;
            if (!PrefsUtil.getPrefs("PERMISSION_HANDLER_PREFS").getBoolean(RequestPermissionPrefsKey.getValue(key), true)) {
                dismiss();
                return;
            }
            PrefsUtil.putBoolean2("PERMISSION_HANDLER_PREFS", RequestPermissionPrefsKey.getValue(key), false);
        }
        // Ignores the result it gets and only closes this popup. Both screens end through it.
        final DialogCallback dismissCallback = new DialogCallback() {
            @Override
            public void onResult(boolean z) {
                WritePermissionPopup.this.dismiss();
            }
        };
        // The handler is set up with both screens before it is shown. The button listeners capture
        // it so they can move between screens.
        final DialogHandler requestStorageSetup = PermissionUtils.requestStorageSetup(activity, dismissCallback);
        String appName = BaseApplication.get().getString(R.string.app_name);
        // Negative moves to the denial screen. Positive requests the permission and
        // resets the refusal count to zero.
        DialogInterface.OnClickListener preRequestListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == DialogInterface.BUTTON_NEGATIVE) {
                    requestStorageSetup.showNegative();
                } else if (i == DialogInterface.BUTTON_POSITIVE) {
                    requestStorageSetup.show(false);
                    WritePermissionPopup.this.sequentialDenials = 0;
                    PrefsUtil.putInt2("filebrowser_settings", "WRITE_SEQUENTIAL_DENIALS_COUNTER", 0);
                }
            }
        };
        // Sets up the pre-request screen: no title, the explanation message with the app name,
        // continue and not-now labels, and an image chosen by the light or dark theme.
        requestStorageSetup.setNeutralButton(0, BaseApplication.get().getString(R.string.permission_storage_pre_request_dlg_msg, appName), R.string.continue_btn, R.string.not_now_btn_label, ThemeHelper.isLightTheme(activity) ? R.drawable.permission_write_external_doc : R.drawable.permission_d, preRequestListener);
        // Sets up the denial screen, which has retry and I-am-sure buttons.
        requestStorageSetup.setNegativeButton(R.string.permission_non_granted_dlg_title, BaseApplication.get().getString(R.string.permission_storage_post_request_dlg_msg, appName), R.string.retry_btn_label, R.string.i_am_sure_btn_label, new DialogInterface.OnClickListener() {
            // Negative dismisses and adds one to the stored refusal count. Any other button
            // resets the count and requests again.
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == DialogInterface.BUTTON_NEGATIVE) {
                    dismissCallback.onResult(false);
                    // The count is pre-incremented, so it is stored after the increase. For
                    // example, a stored 2 becomes 3; a retry would store 0 instead.
                    PrefsUtil.putInt2("filebrowser_settings", "WRITE_SEQUENTIAL_DENIALS_COUNTER", ++WritePermissionPopup.this.sequentialDenials);
                    return;
                }
                WritePermissionPopup.this.sequentialDenials = 0;
                PrefsUtil.putInt2("filebrowser_settings", "WRITE_SEQUENTIAL_DENIALS_COUNTER", 0);
                requestStorageSetup.show(false);
            }
        });
        // The first display passes true; the requests made from the buttons pass false.
        requestStorageSetup.show(true);
    }
}
