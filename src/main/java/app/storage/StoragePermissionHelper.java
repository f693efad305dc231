package app.storage;

import android.app.Activity;

import app.core.DialogCallback;
import app.core.DialogHandler;
import app.files.PermissionUtils;

/**
 * Asks for storage access for an activity, with the explaining dialogs of
 * PermissionUtils.requestStorageSetup, and reports the outcome to the callback.
 */
public final class StoragePermissionHelper {
    public final DialogHandler handler;

    public StoragePermissionHelper(DialogHandler handler) {
        this.handler = handler;
    }

    public static StoragePermissionHelper create(Activity activity, DialogCallback callback) {
        return new StoragePermissionHelper(PermissionUtils.requestStorageSetup(activity, callback));
    }

    /**
     * With withRationale set, the explaining dialog comes first where the request may still be
     * shown; otherwise the request is sent at once.
     */
    public void run(boolean withRationale) {
        handler.show(withRationale);
    }
}
