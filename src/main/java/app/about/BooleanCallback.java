/*
 * Callback that receives a single boolean result from an operation.
 */
package app.about;

public interface BooleanCallback {
    void onResult(boolean value);
}
