package app.backup;

import java.io.Serializable;

import app.errors.ErrorUtils;

public final class ShowErrorTask implements Runnable {
    public final FileBrowserActivity host;
    public final Serializable error;

    public ShowErrorTask(FileBrowserActivity fileBrowserActivity, Serializable serializable) {
        this.host = fileBrowserActivity;
        this.error = serializable;
    }

    public final void run() {
        // The error is cast to Throwable. A Serializable that is not a Throwable throws
        // ClassCastException here.
        this.host.showError(ErrorUtils.getErrorMessage((Throwable) this.error, null, null), null, null);
    }
}
