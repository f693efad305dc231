/*
 * Creates a folder named name inside the SMB directory that the fragment is currently showing,
 * then refreshes that listing. The parent URI string and the folder name are combined in an
 * SmbFileWrapper, and mkdir runs on that wrapper. Any failure is reported to the host activity
 * through ErrorUtils as a Message built from the cannot_create_folder format string.
 */
package e.k.p0.p3.smb;

import android.app.Activity;

import com.fenlerel.filemano.R;
import com.fenlerel.jcifs.smb.SmbException;
import com.fenlerel.libfilemng.fragment.samba.SmbDirFragment;
import com.fenlerel.office.exceptions.Message;

import app.errors.ErrorUtils;
import net.ixrino.NetworkUtils;
import e.k.m0.smb.SmbFileWrapper;

public final class SmbCreateFolderTask implements Runnable {
  public final SmbDirFragment fragment;
  public final String name;
  public final Activity activity;

  @Override
  public final void run() {
    // The fields are copied to locals once; the fragment, name and activity are fixed at
    // construction.
    SmbDirFragment dirFragment = this.fragment;
    String folderName = this.name;
    Activity hostActivity = this.activity;

    try {
      String parentUri = dirFragment.getUri2().toString();
      SmbFileWrapper folder = new SmbFileWrapper(parentUri, folderName);
      folder.mkdir();
      // The reload is posted before the existence check, so the listing refreshes even when mkdir
      // returns quietly without creating anything. If mkdir throws, no reload is posted.
      NetworkUtils.runOnUiThread(dirFragment.reloadRunnable);
      // A quiet failure is detected by a second query to the server after the reload has been
      // posted.
      if (!folder.exists()) {
        String format = dirFragment.getString(R.string.cannot_create_folder);
        ErrorUtils.showThrowable(hostActivity, new Message(String.format(format, folderName), false, true), null);
      }
    } catch (SmbException e) {
      // SMB errors add their message to the same text; other throwables report it without
      // detail.
      String format = dirFragment.getString(R.string.cannot_create_folder);
      ErrorUtils.showThrowable(hostActivity,
              new Message(String.format(format, folderName) + " " + e.getMessage(), false, true), null);
    } catch (Throwable e) {
      // other failures report the same error without detail
      String format = dirFragment.getString(R.string.cannot_create_folder);
      ErrorUtils.showThrowable(hostActivity, new Message(String.format(format, folderName), false, true), null);
    }
  }

  public SmbCreateFolderTask(SmbDirFragment fragment, String name, Activity activity) {
    this.fragment = fragment;
    this.name = name;
    this.activity = activity;
  }
}
