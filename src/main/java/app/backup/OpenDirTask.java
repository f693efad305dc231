package app.backup;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.DirFragment;

/**
 * Opens a folder with the stored arguments, but only after the activity's task manager has been
 * detached from the current fragment and that fragment reset.
 */
public final class OpenDirTask implements Runnable {
    public final FileBrowserActivity host;
    public final Uri uri;
    public final Uri scrollToUri;
    public final Bundle bundle;

    public OpenDirTask(FileBrowserActivity host, Uri uri, Uri scrollToUri, Bundle bundle) {
        this.host = host;
        this.uri = uri;
        this.scrollToUri = scrollToUri;
        this.bundle = bundle;
    }

    public final void run() {
        // Acts only while a task manager exists. Its result listener is cleared first so it no
        // longer calls back into the fragment being replaced.
        PrivoViaManager taskManager = this.host.getTaskManager();
        if (!Debug.checkSilently(taskManager == null)) {
            taskManager.callback = null;
            Fragment currentFragment = this.host.getCurrentFragment();
            if (currentFragment instanceof DirFragment) {
                ((DirFragment) currentFragment).setScrollTarget(null);
            }
            this.host.updateFragmentUi(currentFragment);
            if (this.host.getCurrentFragment() instanceof BasicDirFragment) {
                ((BasicDirFragment) this.host.getCurrentFragment()).refreshContent();
            }
            // Runs last, after the scroll target and the fragment content have been reset.
            this.host.openUri(uri, scrollToUri, bundle);
        }
    }
}
