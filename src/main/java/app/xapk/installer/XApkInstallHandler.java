package app.xapk.installer;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.fragment.app.FragmentManager;

import app.core.base.App;
import e.k.p0.callbacks.UriOpenHandler;

import com.fenlerel.files.xapk.InstallProgressDialog;
import com.fenlerel.files.xapk.RestartInstallDialog;
import com.fenlerel.files.xapk.XApkInstallService;

public final class XApkInstallHandler implements UriOpenHandler {
	 @Override
	 public boolean onOpenUri(FragmentManager fragmentManager, Uri uri) {
		if (Build.VERSION.SDK_INT < 23) {
			return false;
		} else if (!XApkInstallService.Companion.isRunning()) {
			Intent service = new Intent(App.get(), XApkInstallService.class).setData(uri);
			App.get().startService(service);
			new InstallProgressDialog(uri).show(fragmentManager, "install_started_dialog");
        } else {
            new RestartInstallDialog(uri).show(fragmentManager, "cancel_install_dialog");
		}
		return true;
	 }
}
