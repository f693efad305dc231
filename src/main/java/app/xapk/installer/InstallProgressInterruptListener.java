/*
 * Button listener that asks a running install to stop by broadcasting INSTALL_SERVICE_INTERRUPT;
 * the stored dialog is never read.
 */
package app.xapk.installer;

import android.content.DialogInterface;
import android.content.Intent;

import app.core2.BaseApplication;

import com.fenlerel.files.xapk.InstallProgressDialog;

public final class InstallProgressInterruptListener
		implements DialogInterface.OnClickListener {
	public final InstallProgressDialog dialog;

	public InstallProgressInterruptListener(InstallProgressDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		// XApkInstallReceiver listens for this action and reports the install as aborted.
		BaseApplication.get().sendBroadcast(new Intent("INSTALL_SERVICE_INTERRUPT"));
	}
}
