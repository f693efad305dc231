/*
 * Adapts a RemoteCall to the ResultHolder interface, giving callers both a callback path and a
 * blocking path. The execute method wraps the caller's ApiCallback in an ApiCallCallback and hands
 * it to the delegate. The get method runs the delegate synchronously and turns a failed Result
 * into a thrown ApiException. The nested task classes package execute as a Runnable, which the
 * Dispatcher passes to the executor on the caller's own thread.
 */
package app.connect.api;

import app.helpers.AppHelpers;
import app.connect.remote.RemoteCall;
import app.connect.remote.Result;
import app.login.ApiCallback;
import app.login.ResultHolder;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.debug.DebugFlags;

public class ApiCall<T> implements ResultHolder<T> {
    /**
     * Both execute and get go through this one RemoteCall; it is the only state the constructor
     * keeps.
     */
    public final RemoteCall delegate;
    /** Runs a task built for this call; execute is already asynchronous, so it runs in place. */
    public final java.util.concurrent.Executor executor = Runnable::run;
    public final Dispatcher dispatcher = new Dispatcher();

    public ApiCall(BaseApi api, RemoteCall delegate) {
        this.delegate = delegate;
    }

    /** Hands tasks built for a call to its executor. */
    public class Dispatcher {
        /**
         * Dispatcher is an inner, non-static class, so each one reads the executor of the ApiCall
         * that created it.
         */
        public void dispatch(Runnable task) {
            executor.execute(task);
        }
    }

    /** Delivers the call's answer to the callback (the task form some callers build). */
    public static class CallbackTask implements Runnable {
        public final ResultHolder call;
        public final ApiCallback callback;

        public CallbackTask(ResultHolder call, ApiCallback callback) {
            this.call = call;
            this.callback = callback;
        }

        @Override
        public void run() {
            call.execute(callback);
        }
    }

    /**
     * Behaves exactly like CallbackTask, only under another type name.
     */
    public static class Callback extends CallbackTask {
        public Callback(ResultHolder call, ApiCallback callback) {
            super(call, callback);
        }
    }

    public static class Task extends CallbackTask {
        public Task(ResultHolder call, ApiCallback callback) {
            super(call, callback);
        }
    }

    /**
     * Same as execute: the answer reaches the callback through the ApiCallCallback wrapper.
     */
    public void delegate(ApiCallback<T> callback) {
        execute(callback);
    }

    @Override
    public void execute(ApiCallback<T> callback) {
        delegate.execute(new ApiCallCallback(this, callback));
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() throws ApiException {
        // The start time feeds only the message built under DORLERIA_LOGS, so the measured span
        // covers just executeSync.
        long startTimeMillis = System.currentTimeMillis();
        Result result = delegate.executeSync(false);
        if (DebugFlags.DORLERIA_LOGS.on) {
            AppHelpers.newBuilder("Took ").append(System.currentTimeMillis() - startTimeMillis).append(" for result: ").append(result).toString();
        }
        // The value is cast to T without a check, so a mismatched type fails with
        // ClassCastException where the caller uses it, not here.
        if (result.isSuccess()) {
            return (T) result.value;
        }
        // The Result's own exception is preferred; when it has none, one is built from its error
        // code, so a failed Result never returns normally.
        ApiException error = result.error;
        if (error != null) {
            throw error;
        }
        throw new ApiException(result.getErrorCode());
    }
}
