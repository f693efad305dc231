/*
 * Shows an error on the host for a stored Serializable, which is cast to Throwable and turned into
 * a message by ErrorUtils; any other value fails the cast.
 */
package app.backup;

import java.io.Serializable;

import app.errors.ErrorUtils;

public final class ShowErrorTask implements Runnable {
    public final FileBrowserActivity host;
    public final Serializable error;

    public ShowErrorTask(FileBrowserActivity host, Serializable error) {
        this.host = host;
        this.error = error;
    }

    public final void run() {
        this.host.showError(ErrorUtils.getErrorMessage((Throwable) this.error, null, null), null, null);
    }
}
