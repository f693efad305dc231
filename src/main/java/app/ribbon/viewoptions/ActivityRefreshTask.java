/*
 * Runnable that, when run, has the fragment's hosting activity redo its pre-resume work if it is a
 * FileBrowserActivity; any other host is left alone.
 */
package app.ribbon.viewoptions;

import androidx.fragment.app.FragmentActivity;

import com.fenlerel.libfilemng.fragment.base.DirFragment;

import app.backup.FileBrowserActivity;

public final class ActivityRefreshTask implements Runnable {
    public final DirFragment fragment;

    public ActivityRefreshTask(final DirFragment dirFragment) {
        fragment = dirFragment;
    }

    @Override
    public final void run() {
        final FragmentActivity lifecycleActivity = fragment.getLifecycleActivity();
        // instanceof is false for null, so a fragment with no activity does nothing.
        if ((lifecycleActivity instanceof FileBrowserActivity)) {
            ((FileBrowserActivity) lifecycleActivity).onPreResume();
        }
    }
}
