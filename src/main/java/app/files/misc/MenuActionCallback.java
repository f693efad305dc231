/*
 * Callback interface that reports a failure by passing the thrown error to onError.
 */
package app.files.misc;

public interface MenuActionCallback {
    void onError(Throwable error);
}
