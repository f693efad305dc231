package app.login;

import com.fenlerel.connect.common.io.ApiException;

/**
 * The pending answer of one remote call (app.connect.api.ApiCall): fetched on the calling thread
 * with get, or delivered to a callback with execute. The other names are those some callers use.
 */
public interface ResultHolder<T> {
    void execute(ApiCallback<T> callback);

    /** Waits for the answer; a failure is thrown as its ApiException. */
    T get() throws ApiException;

    default T call() throws ApiException {
        return get();
    }

    default T getResult() throws ApiException {
        return get();
    }

    default T execute() throws ApiException {
        return get();
    }

    default void enqueue(ApiCallback<T> callback) {
        execute(callback);
    }
}
