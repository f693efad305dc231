/*
 * Receives the broadcasts for one install attempt and turns them into installer results. An
 * interrupt marks the installer aborted, abandons its session, closes its streams and reports an
 * aborted failure. On success, a set finished_obb flag completes the install; otherwise the
 * package name goes on to the next step. A pending user action forwards the system's confirmation
 * intent to an activity, and every other status becomes a localized failure message. The receiver
 * unregisters itself whenever it reports a final result.
 */
package app.xapk.installer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Parcelable;

import androidx.annotation.RequiresApi;

import com.fenlerel.util.IoUtils;
import app.core2.BaseApplication;

import com.fenlerel.filemano.R;
import com.fenlerel.files.xapk.XApkInstaller;

import kotlin.jvm.internal.Intrinsics;

@RequiresApi(Build.VERSION_CODES.M)
public final class XApkInstallReceiver extends BroadcastReceiver {
	/**
	 * Shared with XApkInstallRunnable and ObbCopyRunnable; its aborted, session and stream fields
	 * are changed here under its own lock.
	 */
	public final XApkInstaller installer;

    public XApkInstallReceiver(XApkInstaller installer) {
        super();
        this.installer = installer;
    }

    /**
     * Unregisters first so later broadcasts for this attempt are ignored, then hands the installer
     * a failure message: a localized reason chosen by status, a newline, then the system status
     * message or nothing. For example, STATUS_FAILURE_CONFLICT with other package com.a gives the
     * conflicts_with text formatted with com.a.
     */
    public final void reportStatus(Intent intent) {
		BaseApplication.unregisterReceiverSafely(this);
		XApkInstaller installer = this.installer;
		// A missing status defaults to STATUS_FAILURE, which maps to the unexpected_error text.
		int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
		String otherPackage = intent.getStringExtra(PackageInstaller.EXTRA_OTHER_PACKAGE_NAME);
		// Without another package name, the blocked_by and conflicts_with texts name the device
		// instead.
		if (otherPackage == null) {
			otherPackage = BaseApplication.getStringRes(R.string.device);
		}
		String statusMessage = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);

		String message = (status != PackageInstaller.STATUS_FAILURE_ABORTED ? status != PackageInstaller.STATUS_FAILURE_BLOCKED ? status != PackageInstaller.STATUS_FAILURE_CONFLICT ? status != PackageInstaller.STATUS_FAILURE_INCOMPATIBLE ? status != PackageInstaller.STATUS_FAILURE_INVALID ? status != PackageInstaller.STATUS_FAILURE_STORAGE ? BaseApplication.getStringRes(R.string.unexpected_error) : BaseApplication.getStringRes(R.string.unavailable_storage) : BaseApplication.getStringRes(R.string.invalid_apk) : BaseApplication.getStringRes(R.string.incompatible_with_device) : BaseApplication.getFormattedString(R.string.conflicts_with, otherPackage) : BaseApplication.getFormattedString(R.string.blocked_by, otherPackage) : BaseApplication.getStringRes(R.string.actively_aborted)) + '\n' + (statusMessage == null ? "" : statusMessage);
		installer.handleResult(false, "", message);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
		if (Intrinsics.areEqual("INSTALL_SERVICE_INTERRUPT", intent.getAction())) {
			BaseApplication.unregisterReceiverSafely(this);
			XApkInstaller installer = this.installer;
			// Holding the installer's lock makes the abort flag, session abandon and stream closes
			// one step for any other code that locks the installer.
			synchronized (installer) {
				installer.aborted = true;
				PackageInstaller.Session session = installer.session;
                if (session != null) {
                    session.abandon();
                }
                IoUtils.closeQuietly(installer.cloudStream);
                IoUtils.closeQuietly(installer.zipStream);
            }
			// The interrupt intent is reused to carry STATUS_FAILURE_ABORTED, which yields the
			// actively_aborted message.
			reportStatus(intent.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_ABORTED));
        } else {
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
			if (status == PackageInstaller.STATUS_SUCCESS) {
				// Only ObbCopyRunnable sets finished_obb, so this marks the last step of the
				// install.
				if (intent.getBooleanExtra("finished_obb", false)) {
					BaseApplication.unregisterReceiverSafely(this);
					this.installer.reportResult(true, "");
                } else {
					String packageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
					// A success is expected to name the installed package; checkNotNull throws if
					// it does not.
					Intrinsics.checkNotNull(packageName);
					// The receiver stays registered so the later finished_obb broadcast still
					// reaches it.
					this.installer.handleResult(true, packageName, "");
                }
            } else if (status != PackageInstaller.STATUS_PENDING_USER_ACTION) {
				reportStatus(intent);
            } else {
				// The system needs the user to confirm, so its confirmation intent is wrapped in a
				// CONFIRM_APK_SESSION intent for the app's own activity. FLAG_ACTIVITY_NEW_TASK is
				// needed because a receiver is not an activity context, and the receiver stays
				// registered for the final status.
				Intent confirmIntent = new Intent("CONFIRM_APK_SESSION");
				BaseApplication app = BaseApplication.get();
				confirmIntent.setComponent(new ComponentName(app, "com.fenlerel.files.NorveTroBrowserWithDrawer.Private"));
        		confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		Parcelable parcelableExtra = intent.getParcelableExtra(Intent.EXTRA_INTENT);
				confirmIntent.putExtra(Intent.EXTRA_INTENT, parcelableExtra);
				com.fenlerel.tworowsmenutoolbar.CommonUtils.safeStartActivity(BaseApplication.get(), confirmIntent);
            }
		}
	}
}
