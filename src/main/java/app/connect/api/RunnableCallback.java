/*
 * Turns a Runnable into an ErrorCallback: every error runs the task on the calling thread,
 * ignoring the exception and the connectivity flag.
 */
package app.connect.api;

import app.connect.remote.ErrorCallback;

import com.fenlerel.connect.common.io.ApiException;

public final class RunnableCallback implements ErrorCallback {
    public final Runnable task;

    @Override
    public final void handleError(ApiException e, boolean noInternetConnection) {
        this.task.run();
    }

    public RunnableCallback(Runnable task) {
        this.task = task;
    }
}
