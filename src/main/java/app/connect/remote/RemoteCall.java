package app.connect.remote;

public abstract class RemoteCall<T> {
    /**
     * Run first on the background thread when a blocker exists; may be null.
     */
    public Runnable pending;

    public abstract void execute(Callback<T> callback);

    public abstract Result<T> executeSync(boolean showNotificationForError);
}
