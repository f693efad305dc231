/*
 * Callback for a finished operation; onComplete takes and returns nothing.
 */
package app.login;

public interface VoidCallback {
    void onComplete();
}
