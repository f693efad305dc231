/*
 * Runnable that loads the library root for one URI with login popups switched off, logging any
 * failure except a no-connection error.
 */
package app.library;

import android.net.Uri;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.fc_common.library.LibraryLoader2;

import cloud.zalneren.tasks.LoginPopupGuard;

public final class LibraryLoadTask implements Runnable {
    public final Uri uri;

    @Override
    public final void run() {
        Uri uri = this.uri;

        try {
            LoginPopupGuard.noLoginPopups.set(Boolean.TRUE);
            LibraryLoader2.loadRoot(uri, false, null);
        } catch (Throwable t) {
            // The error is matched by its class name inside toString, so no-connection failures
            // are dropped without logging.
            if (!t.toString().contains("com.android.volley.NoConnectionError")) {
                Debug.logException(t);
            }
        }

    }

    public LibraryLoadTask(Uri uri) {
        this.uri = uri;
    }
}
