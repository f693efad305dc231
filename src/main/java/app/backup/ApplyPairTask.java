package app.backup;

import android.util.Pair;

public final class ApplyPairTask implements Runnable {
    public final FileBrowserActivity host;
    public final Pair pair;

    public ApplyPairTask(FileBrowserActivity fileBrowserActivity, Pair pair) {
        this.host = fileBrowserActivity;
        this.pair = pair;
    }

    public final void run() {
        // Both elements are cast to String. Other types throw ClassCastException.
        this.host.openWithLoginCheck((String) pair.first, (String) pair.second);
    }
}
