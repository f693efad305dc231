/*
 * Wraps a callback and a Uri so that onUriResolved can be posted to run later with that Uri.
 */
package app.backup;

import android.net.Uri;

public final class UriCallbackTask implements Runnable {
    public final UriOps.UriCallback callback;
    public final Uri uri;

    public UriCallbackTask(UriOps.UriCallback callback, Uri uri) {
        this.callback = callback;
        this.uri = uri;
    }

    @Override
    public void run() {
        callback.onUriResolved(uri);
    }
}
