/*
 * Runnable that first asks the login service to dismiss all of its dialogs, then has the
 * fragment's activity dismiss its dialog fragments if it is a FileBrowserActivity. The activity is
 * read when run, not when constructed.
 */
package app.ribbon.viewoptions;

import androidx.fragment.app.FragmentActivity;

import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.login.ILogin;

import app.core2.BaseApplication;
import app.backup.FileBrowserActivity;

public final class DismissDialogsRunnable implements Runnable {
    public final BasicDirFragment fragment;

    @Override
    public final void run() {
        BasicDirFragment basicDirFragment = this.fragment;
        BaseApplication.getLoginService().dismissDialogs(ILogin.DismissDialogs.ALL);
        FragmentActivity lifecycleActivity = basicDirFragment.getLifecycleActivity();
        // Any other host activity gets only the login dialogs dismissed.
        if (lifecycleActivity instanceof FileBrowserActivity) {
            ((FileBrowserActivity) lifecycleActivity).dismissDialogFragments();
        }
    }

    public DismissDialogsRunnable(BasicDirFragment basicDirFragment) {
        this.fragment = basicDirFragment;
    }
}
