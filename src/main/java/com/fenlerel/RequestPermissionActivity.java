/*
 * Lets callers register a one-shot callback for each permission request code, and routes the
 * matching result to it as a single granted flag. Results with no registered callback fall through
 * to the superclass.
 */
package com.fenlerel;

import app.about.BooleanCallback;

import android.content.pm.PackageManager;

import com.fenlerel.android.PermissionResultCallbacks;

import java.util.HashMap;

public class RequestPermissionActivity extends LoginUtilsActivity implements PermissionResultCallbacks
{
    /**
     * The codes come from String.hashCode, which is fixed for a given string, so the same value is
     * used on every run.
     */
    public static final Integer WRITE_EXTERNAL_STORAGE_REQUEST_CODE = "checkCode_WriteExternalStoragePermission".hashCode();
    public static final Integer READ_CONTACTS_REQUEST_CODE = "checkCode_ReadContactsPermission".hashCode();

    protected HashMap<Integer, BooleanCallback> _permissionRunnableMap;

    @Override
    public void addOnRequestPermissionResultRunnable(int requestCode, BooleanCallback runnable)
    {
        if (runnable != null)
        {
            // The map is created on first use. A null callback is ignored, and a second callback
            // for the same code replaces the first.
            if (_permissionRunnableMap == null)
                _permissionRunnableMap = new HashMap<Integer, BooleanCallback>();

            _permissionRunnableMap.put(requestCode, runnable);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (_permissionRunnableMap != null)
        {
            // remove makes each callback fire at most once; a later result with the same code goes
            // to the superclass.
            BooleanCallback runnable = _permissionRunnableMap.remove(requestCode);
            if (runnable != null)
            {
                // Only the first permission's result counts. An empty array, which Android sends
                // when the request is interrupted, reports false.
                runnable.onResult((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED));

                return;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
