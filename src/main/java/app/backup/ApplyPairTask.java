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
        FileBrowserActivity fileBrowserActivity = this.host;
        Pair pair = this.pair;
        // Both elements are cast to String. Other types throw ClassCastException.
        fileBrowserActivity.openWithLoginCheck((String) pair.first, (String) pair.second);
    }
}
