/*
 * Receives the outcome of a remote call, and is asked whether the caller has given up waiting for
 * it.
 */
package app.connect.remote;

public interface Callback<P> {
    boolean isCancelled();

    void onResult(Result<P> result);
}
