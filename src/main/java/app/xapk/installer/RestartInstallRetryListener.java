/*
 * Retry button for the restart-install dialog: it starts XApkInstallService again on the dialog's
 * uri with the replace flag set and shows a new progress dialog.
 */
package app.xapk.installer;

import android.content.DialogInterface;
import android.content.Intent;

import app.core2.BaseApplication;

import com.fenlerel.files.xapk.InstallProgressDialog;
import com.fenlerel.files.xapk.RestartInstallDialog;
import com.fenlerel.files.xapk.XApkInstallService;

public final class RestartInstallRetryListener implements DialogInterface.OnClickListener {
	public final RestartInstallDialog dialog;

	public RestartInstallRetryListener(RestartInstallDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
        RestartInstallDialog dialog = this.dialog;
		Intent service = new Intent(BaseApplication.get(), XApkInstallService.class).setData(dialog.uri);
		// The replace extra is what sets this start apart from the one in XApkInstallHandler,
		// which sends only the uri.
		BaseApplication.get().startService(service.putExtra("INSTALL_SERVICE_SHOULD_REPLACE", true));
		// requireFragmentManager throws if the dialog is no longer attached, so this must run
		// while the dialog is still shown.
		new InstallProgressDialog(dialog.uri).show(dialog.requireFragmentManager(), "install_started_dialog");
	}
}
