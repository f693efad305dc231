/*
 * Shows the SMB login dialog for the fragment, but only while the fragment is still attached to an
 * activity.
 */
package e.k.p0.p3.smb;

import com.fenlerel.libfilemng.fragment.samba.SmbDirFragment;

import com.fenlerel.office.util.DialogUtils;
import app.dialogs.prompt.LoginDialog;

public final class SmbShowDialogTask implements Runnable {
  public final SmbDirFragment fragment;

  @Override
  public final void run() {
    SmbDirFragment dirFragment = this.fragment;
    // A detached fragment has no activity to host the dialog, so the task does nothing then.
    if (dirFragment.getLifecycleActivity() != null) {
      LoginDialog dialog = new LoginDialog("", dirFragment, dirFragment.getLifecycleActivity());
      DialogUtils.show(dialog);
    }
  }

  public SmbShowDialogTask(SmbDirFragment fragment) {
    this.fragment = fragment;
  }
}
