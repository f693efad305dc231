/*
 * Lets a caller register a BooleanCallback under a permission request code.
 */
package com.fenlerel.android;

import app.about.BooleanCallback;

public interface PermissionResultCallbacks
{
    void addOnRequestPermissionResultRunnable(int requestCode, BooleanCallback o);
}
