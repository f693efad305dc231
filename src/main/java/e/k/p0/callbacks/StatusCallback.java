/*
 * Callback reporting an outcome as a success flag plus message text.
 */
package e.k.p0.callbacks;

public interface StatusCallback {
    void onMessage(boolean success, CharSequence message);
}
