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
        FileBrowserActivity fileBrowserActivity = this.host;
        Serializable serializable = this.error;
        // The error is cast to Throwable. A Serializable that is not a Throwable throws
        // ClassCastException here.
        fileBrowserActivity.showError(ErrorUtils.getErrorMessage((Throwable) serializable, null, null), null, null);
    }
}
