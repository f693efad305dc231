/*
 * Lets code that only cares about errors act as a Callback, and it never reports itself as
 * cancelled.
 */
package app.connect.remote;

public class CallbackAdapter implements Callback {
    public final ErrorCallback listener;

    public CallbackAdapter(RemoteCall call, ErrorCallback listener) {
        this.listener = listener;
    }

    @Override // app.connect.remote.Callback
    public void onResult(Result result) {
        // The error is forwarded even for a successful result, so the listener then gets a null
        // exception and false.
        this.listener.handleError(result.error, result.handled);
    }

    @Override // app.connect.remote.Callback
    public boolean isCancelled() {
        return false;
    }
}
