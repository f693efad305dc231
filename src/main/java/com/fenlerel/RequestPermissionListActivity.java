/*
 * The same one-shot permission-callback routing, on top of a list activity. One callback is stored
 * per request code and is consumed by the first result carrying that code.
 */
package com.fenlerel;

import app.about.BooleanCallback;
import android.app.ListActivity;
import android.content.pm.PackageManager;

import com.fenlerel.android.PermissionResultCallbacks;

import java.util.HashMap;

public class RequestPermissionListActivity extends ListActivity implements PermissionResultCallbacks
{
    protected HashMap<Integer, BooleanCallback> permissionRunnableMap;

    @Override
    public void addOnRequestPermissionResultRunnable(int requestCode, BooleanCallback runnable)
    {
        if (runnable != null)
        {
            // The map is created on first use. Null callbacks are skipped, and a repeated code
            // overwrites the earlier callback.
            if (permissionRunnableMap == null)
                permissionRunnableMap = new HashMap<Integer, BooleanCallback>();

            permissionRunnableMap.put(requestCode, runnable);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (permissionRunnableMap != null)
        {
            // remove consumes the callback, so it runs once; unmatched codes reach the superclass.
            BooleanCallback runnable = permissionRunnableMap.remove(requestCode);
            if (runnable != null)
            {
                // Granted only if at least one result exists and the first is PERMISSION_GRANTED.
                // For example, {} and {DENIED, GRANTED} both give false.
                runnable.onResult((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED));
                return;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
