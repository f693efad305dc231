/*
 * Activity base that lets callers register a one-shot callback per permission request code and
 * tells that callback whether the request was fully granted. A callback is removed when its result
 * arrives, and codes with no callback go to the superclass handler.
 */
package app.core;

import android.content.pm.PackageManager;

import java.util.HashMap;

import app.core2.BaseApplication;
import app.core2.PermissionResultRegistrar;

public class PermissionRequestActivity extends LoginUtilsActivity implements PermissionResultRegistrar {
    public static final Integer WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 28_154_250;
    public static final Integer READ_CONTACTS_REQUEST_CODE = 920_171_330;
    public static final Integer READ_PHONE_STATE_CODE = 1_695_769_266;
    /**
     * Created lazily on the first registration; a second callback for the same code replaces the
     * first.
     */
    public HashMap<Integer, DialogCallback> _permissionRunnableMap;

    @Override
    public void addOnRequestPermissionResultRunnable(int requestCode, DialogCallback callback) {
        // A null callback is ignored and leaves any earlier callback for that code in place.
        if (callback == null) {
            return;
        }

        if (_permissionRunnableMap == null) {
            _permissionRunnableMap = new HashMap<>();
        }

        _permissionRunnableMap.put(requestCode, callback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reported for every result, whatever the request code.
        BaseApplication.reportStoragePermission();

        if (_permissionRunnableMap != null) {
            // Removing the entry makes the callback fire at most once per registration.
            DialogCallback dialogCallback = _permissionRunnableMap.remove(requestCode);
            if (dialogCallback != null) {

                //check if all permissions were granted
                boolean allGranted = true;
                for (int i = 0; i < grantResults.length; i++) {
                    allGranted &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }

                // An empty result array, as when the request is cancelled, counts as not granted.
                // Otherwise a single denial is enough to fail: {GRANTED, DENIED} gives false.
                dialogCallback.onResult(allGranted && (grantResults.length >= 1));
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
