/*
 * Calls openWithLoginCheck on the host with the pair's first and second values, both cast to
 * String, so each must be a String or null.
 */
package app.backup;

import android.util.Pair;

public final class ApplyPairTask implements Runnable {
    public final FileBrowserActivity host;
    public final Pair pair;

    public ApplyPairTask(FileBrowserActivity host, Pair pair) {
        this.host = host;
        this.pair = pair;
    }

    public final void run() {
        this.host.openWithLoginCheck((String) pair.first, (String) pair.second);
    }
}
