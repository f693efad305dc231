/*
 * Lets a component register a DialogCallback to run when the permission request with the given
 * code returns its result.
 */
package app.core2;

import app.core.DialogCallback;

public interface PermissionResultRegistrar {
    void addOnRequestPermissionResultRunnable(int code, DialogCallback runnable);
}
