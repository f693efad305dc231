/*
 * Runs one XApk install. It first registers an XApkInstallReceiver for a per-run action, the
 * installer's update action and interrupts. It then gets a local copy of the XApk and creates and
 * opens a PackageInstaller session. Finally it writes the APKs into the session and commits it
 * with a broadcast aimed back at that receiver. An abort ends the run silently; any other
 * exception is broadcast as a failure status.
 */
package app.xapk.installer;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;

import app.core2.BaseApplication;
import app.backup.UriOps;

import com.fenlerel.files.xapk.XApkInstaller;
import com.fenlerel.files.xapk.OpenSessionAction;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class XApkInstallRunnable implements Runnable {
	public final XApkInstaller installer;

	public XApkInstallRunnable(XApkInstaller installer) {
		this.installer = installer;
	}

	@Override
	public final void run() {
        final int sessionId;
        XApkInstaller installer = this.installer;
		// Registered before any work so that neither an interrupt nor the commit result can be
		// missed.
		final XApkInstallReceiver receiver = new XApkInstallReceiver(installer);
		// The current time makes the commit action distinct per run, so this filter matches only
		// this run's result.
		final String intentAction = Intrinsics.stringPlus("XApk_INSTALLER_SYSTEM_", Long.valueOf(System.currentTimeMillis()));
		IntentFilter filter = new IntentFilter(intentAction);
		filter.addAction(installer.updateAction);
		filter.addAction("INSTALL_SERVICE_INTERRUPT");
		BaseApplication.registerReceiverSafely(receiver, filter);

		try {
			// never runs; lets the checked AbortedException be caught below
			if (false) {
				throw (XApkInstaller.AbortedException) null;
			}
			// Uris that are not file uris are downloaded to a temp file. deleteLocalOnFinish is
			// set only after the download returns, so after a failed download it stays unset.
			if (!Intrinsics.areEqual(UriOps.getScheme(installer.uri), "file")) {
				String fileName = UriOps.getFileName(installer.uri);
                Intrinsics.checkNotNull(fileName);
                // createTempFile needs a prefix of at least three characters, so a shorter file
                // name throws and is reported as a failure; the null suffix gives ".tmp".
                File file = File.createTempFile(fileName, null);
				installer.localXApk = file;
				installer.downloadToLocal(installer.uri);
				installer.deleteLocalOnFinish = true;
            } else {
				installer.localXApk = new File(UriOps.getFilePath(installer.uri));
			}
			PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
			params.setInstallLocation(PackageInfo.INSTALL_LOCATION_AUTO);
			// The whole XApk file's length is given as the session size estimate.
			params.setSize(installer.localXApk.length());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				params.setInstallReason(PackageManager.INSTALL_REASON_USER);
			}

			PackageInstaller packageInstaller = BaseApplication.get().getPackageManager().getPackageInstaller();
			sessionId = packageInstaller.createSession(params);
			installer.runIfNotAborted(new OpenSessionAction(installer, packageInstaller, sessionId));
			// The session field is read back after opening; checkNotNull throws if it was not set.
			PackageInstaller.Session session = installer.session;
			Intrinsics.checkNotNull(session);
			installer.writeApksToSession(session);

            PackageInstaller.Session session2 = installer.session;
            Intrinsics.checkNotNull(session2);
			// The installer fills in the status extras, so the PendingIntent must be mutable (API 31+)
			// and its intent explicit (API 34+).
			int piFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
			session2.commit(PendingIntent.getBroadcast(BaseApplication.get(),
                    0, new Intent(intentAction).setPackage(BaseApplication.get().getPackageName()), piFlags).getIntentSender());
        } catch (XApkInstaller.AbortedException ignored) {
		} catch (Exception e) {
			// Other failures, such as a null file name or an I/O error, are broadcast as a failure
			// status, and a null message becomes empty.
			String localizedMessage = e.getLocalizedMessage();
			Intent statusIntent = installer.createStatusIntent(false, localizedMessage == null ? "" : localizedMessage);
			BaseApplication.get().sendBroadcast(statusIntent);
        }
	}
}
