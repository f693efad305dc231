/*
 * Runnable that copies OBB files for an installed package, then broadcasts a status intent from
 * the installer. It reports success with finished_obb set, or failure with the exception message;
 * an abort sends nothing.
 */
package app.xapk.installer;

import android.content.Intent;

import app.core2.BaseApplication;

import com.fenlerel.files.xapk.XApkInstaller;

public final class ObbCopyRunnable implements Runnable {
	public final XApkInstaller installer;
	public final String packageName;

	public ObbCopyRunnable(XApkInstaller installer, String packageName) {
		this.installer = installer;
		this.packageName = packageName;
	}

	@Override
	public final void run() {
        Intent intent;
        XApkInstaller installer = this.installer;
        String packageName = this.packageName;
		try {
			// never runs; lets the checked AbortedException be caught below
			if (false) {
				throw (XApkInstaller.AbortedException) null;
			}
			installer.copyObbFiles(packageName);
			// finished_obb tells XApkInstallReceiver to report the final result and unregister.
			intent = installer.createStatusIntent(true, "").putExtra("finished_obb", true);
        } catch (XApkInstaller.AbortedException e) {
			// The receiver's interrupt path has already reported the abort.
			return;
		} catch (Exception e2) {
			String localizedMessage = e2.getLocalizedMessage();
			// A null message becomes an empty string.
			intent = installer.createStatusIntent(false, localizedMessage != null ? localizedMessage : "");
		}
		BaseApplication.get().sendBroadcast(intent);
	}
}
