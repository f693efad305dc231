/*
 * Decides whether to ask for write-storage access for auto-backup, and shows the dialog that asks
 * for it. The flag read by isPermissionRequired defaults to true. showDialog clears it before
 * building the dialog, so later checks return false. The dialog carries the write-storage request
 * code and an open-settings button, and its callback is a DismissCallback bound to this handler.
 */
package app.backup;

import android.Manifest;
import android.app.Activity;

import com.fenlerel.RequestPermissionPrefsKey;
import com.fenlerel.filemano.R;

import app.core.PermissionRequestActivity;
import app.core2.BaseApplication;
import app.core.DialogHandler;
import app.files.PermissionUtils;
import prefs.sync.PrefsUtil;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Handles the showing of the "auto-backup requires access to external storage" dialog
 */
public final class WriteStoragePermissionHandler extends WriteStoragePermissionPopup {

    /**
     * True only when write access is missing, isn't permanently denied, and the backup request
     * isn't suppressed (its flag in the permission prefs is cleared once the dialog has shown).
     */
    public static final boolean isPermissionRequired(Activity activity) {
        return !BaseApplication.hasWriteStoragePermission() &&
                !PermissionUtils.isPermissionPermanentlyDenied(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, activity) &&
                PrefsUtil.getPrefs("PERMISSION_HANDLER_PREFS").getBoolean(
                        RequestPermissionPrefsKey.getValue(RequestPermissionPrefsKey.Backup), true);
    }

    @Override
    public void showDialog(Activity activity) {
        // Cleared before the dialog is built, so the flag is already off even if showing the
        // dialog fails.
        PrefsUtil.putBoolean2("PERMISSION_HANDLER_PREFS", RequestPermissionPrefsKey.getValue(RequestPermissionPrefsKey.Backup), false);
        DialogHandler dialogHandler = new DialogHandler(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                activity,
                PermissionRequestActivity.WRITE_EXTERNAL_STORAGE_REQUEST_CODE.intValue());

        dialogHandler.callback = new DismissCallback(this);

        dialogHandler.setPositiveButton(
                R.string.permission_non_granted_dlg_title,
                BaseApplication.getFormattedString(R.string.backup_dont_ask_permission_msg, BaseApplication.get().getString(R.string.app_name)),
                R.string.open_settings_dlg_btn,
                R.string.cancel,
                null
        );

        dialogHandler.show(false);
    }

    /**
     * Holds no fields or methods; it is constructed once here.
     */
    public static final WriteStoragePermissionHandler.Companion Companion = new WriteStoragePermissionHandler.Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }
}
