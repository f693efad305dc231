package app.connect.remote;

/**
 * Callback under the names some callers use (isCanceled, deliverResult); a RemoteCall takes it
 * as a Callback.
 */
public interface ResultCallback<T> extends Callback<T> {
    boolean isCanceled();

    void deliverResult(Result<T> result);

    @Override
    default boolean isCancelled() {
        return isCanceled();
    }

    @Override
    default void onResult(Result<T> result) {
        deliverResult(result);
    }
}
