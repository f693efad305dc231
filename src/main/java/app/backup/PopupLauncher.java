/*
 * Starts the write-storage permission popup only when the permission is missing. The popup is
 * built by the given factory, gets the callback, and is queued on the activity's popup manager.
 */
package app.backup;

import android.app.Activity;

import com.fenlerel.android.ui.Debug;

import app.core.DialogCallback;
import app.core2.BaseApplication;
import app.prinevan.FileHelpers;
import kotlin.jvm.functions.Function0;

public final class PopupLauncher {
    public static final void showPopup(Activity activity, Function0<? extends WriteStoragePermissionPopup> createPopup, DialogCallback callback) {
        // With the permission already held, nothing is created and the callback is never called.
        if (BaseApplication.hasWriteStoragePermission()) {
            return;
        }
        WriteStoragePermissionPopup popup = createPopup.invoke();
        popup.callback = callback;
        PopupManager popupManager = FileHelpers.toMediaItem(activity);
        // Without a popup manager, an assertion failure is logged and the permission is requested
        // directly, with the same callback.
        if (popupManager == null) {
            Debug.assertFailed("iFileBrowserPopupHandler is null");
            FileManagerUtils.requestStoragePermission(activity, callback);
            return;
        }
        popupManager.enqueue(popup);
    }
}
