package app.connect.remote;

public abstract class RemoteCall<T> {
    /**
     * Run before the request is sent (on a background thread when a blocker exists); may be null.
     */
    public Runnable pending;

    public abstract void execute(Callback<T> callback);

    public abstract Result<T> executeSync(boolean showNotificationForError);

    // The same under the names other callers use.
    public void enqueue(Callback<T> callback) {
        execute(callback);
    }

    public Result<T> execute(boolean showNotificationForError) {
        return executeSync(showNotificationForError);
    }
}
