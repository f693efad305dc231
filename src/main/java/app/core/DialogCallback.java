package app.core;

/**
 * Receives the final outcome of a permission request flow, granted or not.
 */
public interface DialogCallback {
    /**
     * Receives the outcome of the request.
     *
     * @param isPermissionGranted true if the permission was granted
     */
    void onResult(boolean isPermissionGranted);
}
