/*
 * Handles the confirmation dialog for removing a cloud account. Only the positive button does
 * anything: it asks UriOps.accountBridge to delete the account at uri. Only when that call reports
 * success does it post the fragment's reload to the UI thread and send the local broadcast that
 * bookmarks changed.
 */
package e.k.p0.p3.rootlisteners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.libfilemng.fragment.root.RootDirFragment;

import net.ixrino.NetworkUtils;
import app.backup.UriOps;

public class RootDeleteAccountListener implements DialogInterface.OnClickListener {
  public final RootDirFragment fragment;
  public final Uri uri;

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      // A failed deletion leaves both the list and the bookmarks untouched, because the reload and
      // the broadcast are both inside this branch.
      if (UriOps.accountBridge.deleteAccount(uri)) {
        NetworkUtils.runOnUiThread(fragment.reloadRunnable);
        BroadcastHelper.broadcastManager.sendBroadcast(new Intent("com.fenlerel.bookmarks.updated"));
      }
    }
  }

  public RootDeleteAccountListener(RootDirFragment fragment, Uri uri) {
    this.fragment = fragment;
    this.uri = uri;
  }
}
