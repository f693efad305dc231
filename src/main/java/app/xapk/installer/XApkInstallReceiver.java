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
	public final XApkInstaller installer;

    public XApkInstallReceiver(XApkInstaller installer) {
        super();
        this.installer = installer;
    }

    public final void reportStatus(Intent intent) {
		BaseApplication.unregisterReceiverSafely(this);
		XApkInstaller installer = this.installer;
		int i = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
		String stringOrEmpty = intent.getStringExtra(PackageInstaller.EXTRA_OTHER_PACKAGE_NAME);
		if (stringOrEmpty == null) {
			stringOrEmpty = BaseApplication.getStringRes(R.string.device);
		}
		String stringOrEmpty2 = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);

		String concatWithChar = (i != PackageInstaller.STATUS_FAILURE_ABORTED ? i != PackageInstaller.STATUS_FAILURE_BLOCKED ? i != PackageInstaller.STATUS_FAILURE_CONFLICT ? i != PackageInstaller.STATUS_FAILURE_INCOMPATIBLE ? i != PackageInstaller.STATUS_FAILURE_INVALID ? i != PackageInstaller.STATUS_FAILURE_STORAGE ? BaseApplication.getStringRes(R.string.unexpected_error) : BaseApplication.getStringRes(R.string.unavailable_storage) : BaseApplication.getStringRes(R.string.invalid_apk) : BaseApplication.getStringRes(R.string.incompatible_with_device) : BaseApplication.getFormattedString(R.string.conflicts_with, stringOrEmpty) : BaseApplication.getFormattedString(R.string.blocked_by, stringOrEmpty) : BaseApplication.getStringRes(R.string.actively_aborted)) + '\n' + (stringOrEmpty2 == null ? "" : stringOrEmpty2);
		installer.handleResult(false, "", concatWithChar);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
		if (Intrinsics.areEqual("INSTALL_SERVICE_INTERRUPT", intent.getAction())) {
			BaseApplication.unregisterReceiverSafely(this);
			XApkInstaller installer = this.installer;
			synchronized (installer) {
				installer.aborted = true;
				PackageInstaller.Session session = installer.session;
                if (session != null) {
                    session.abandon();
                }
                IoUtils.closeQuietly(installer.cloudStream);
                IoUtils.closeQuietly(installer.zipStream);
            }
            Intent intent2 = intent.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_ABORTED);
			reportStatus(intent2);
        } else {
            int intExtra = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
			if (intExtra == PackageInstaller.STATUS_SUCCESS) {
				if (intent.getBooleanExtra("finished_obb", false)) {
					BaseApplication.unregisterReceiverSafely(this);
					this.installer.reportResult(true, "");
                } else {
					String stringExtra = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
					Intrinsics.checkNotNull(stringExtra);
					this.installer.handleResult(true, stringExtra, "");
                }
            } else if (intExtra != PackageInstaller.STATUS_PENDING_USER_ACTION) {
				reportStatus(intent);
            } else {
				Intent intent3 = new Intent("CONFIRM_APK_SESSION");
				BaseApplication get = BaseApplication.get();
				intent3.setComponent(new ComponentName(get, "com.fenlerel.files.NorveTroBrowserWithDrawer.Private"));
        		intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		Parcelable parcelableExtra = intent.getParcelableExtra(Intent.EXTRA_INTENT);
				intent3.putExtra(Intent.EXTRA_INTENT, parcelableExtra);
				com.fenlerel.tworowsmenutoolbar.CommonUtils.safeStartActivity(BaseApplication.get(), intent3);
            }
		}
	}
}
