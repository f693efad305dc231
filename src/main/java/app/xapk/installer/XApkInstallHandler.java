/*
 * Opens a uri as an XApk install. Below API 23 it returns false so the uri is left unhandled.
 * Otherwise it starts XApkInstallService and shows a progress dialog, or shows a restart dialog
 * when the service is already running, and returns true.
 */
package app.xapk.installer;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.fragment.app.FragmentManager;

import app.core2.BaseApplication;
import e.k.p0.callbacks.UriOpenHandler;

import com.fenlerel.files.xapk.InstallProgressDialog;
import com.fenlerel.files.xapk.RestartInstallDialog;
import com.fenlerel.files.xapk.XApkInstallService;

public final class XApkInstallHandler implements UriOpenHandler {
	 @Override
	 public boolean onOpenUri(FragmentManager fragmentManager, Uri uri) {
		// API 23 matches the @RequiresApi(M) on XApkInstallReceiver.
		if (Build.VERSION.SDK_INT < 23) {
			return false;
		} else if (!XApkInstallService.Companion.isRunning()) {
			Intent service = new Intent(BaseApplication.get(), XApkInstallService.class).setData(uri);
			BaseApplication.get().startService(service);
			new InstallProgressDialog(uri).show(fragmentManager, "install_started_dialog");
        } else {
            new RestartInstallDialog(uri).show(fragmentManager, "cancel_install_dialog");
		}
		return true;
	 }
}
