package com.fenlerel.android;

import com.fenlerel.BooleanCallback;

/**
 * Registers a callback to be run for the given permission request code.
 */
public interface PermissionResultCallbacks
{
    void addOnRequestPermissionResultRunnable(int requestCode, BooleanCallback o);
}
