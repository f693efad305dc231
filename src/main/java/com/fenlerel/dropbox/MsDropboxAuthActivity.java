/*
 * Runs the Dropbox OAuth sign-in through this auth activity, whose component is enabled only while
 * a sign-in is in progress. startAuthentication records the account, or null for a new one, and
 * the current task id in the static PendingAuth.pending, enables the component and starts OAuth.
 * finish takes that record, passes the resulting token to the account and disables the component
 * again. startActivity reroutes web login intents on some devices and finishes when no activity
 * can handle them.
 */
package com.fenlerel.dropbox;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.office.onlineDocs.accounts.DropBoxAcc2;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.core2.BaseApplication;
import app.share.picker.DeviceUtils;

import java.util.concurrent.atomic.AtomicReference;

public class MsDropboxAuthActivity extends AuthActivity {

	public static class PendingAuth {
		@Nullable
		public DropBoxAcc2 acc;
		public int taskId;
		/**
		 * Hand-off from startAuthentication to finish; getAndSet(null) in finish lets one record
		 * be consumed by at most one finish.
		 */
		public static final AtomicReference<PendingAuth> pending = new AtomicReference<>();

		public PendingAuth(@Nullable DropBoxAcc2 acc, int taskId) {
			this.acc = acc;
			this.taskId = taskId;
		}
	}

	/**
	 * DONT_KILL_APP keeps the running process alive while the component state changes.
	 */
	public static void setAuthComponentEnabled(boolean enabled)
	{
		BaseApplication app = BaseApplication.get();
		ComponentName cn = new ComponentName(app, MsDropboxAuthActivity.class);
		app.getPackageManager().setComponentEnabledSetting(cn,
				enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}
	
	@WorkerThread
	public static void startAuthentication(@Nullable DropBoxAcc2 acc) {
		BaseApplication app = BaseApplication.get();
		Activity activity = app.getCurrentActivityOrNull();
		// -1 marks that no foreground activity was known; finish then skips its task-id step.
		int taskId = activity != null ? activity.getTaskId() : -1;
		if (acc != null)
			acc.beforeAuth();
		PendingAuth.pending.set(new PendingAuth(acc, taskId));
		setAuthComponentEnabled(true);
        Auth.startOAuth2Authentication(app, DropBoxAcc2.resolveAppKey(app.getString(R.string.dropbox_app_key)));
		if (acc != null)
			acc.afterAuth();
	}
	
	@Override
	public void finish()
	{
		super.finish();

		// Clearing the record here keeps a later finish from reusing it.
		PendingAuth pa = PendingAuth.pending.getAndSet(null);
		if (pa != null) {
			DropBoxAcc2 acc = pa.acc;
			int taskId = pa.taskId;

			String token = Auth.getOAuth2Token();
			// A new account is created only when a token arrived; an existing account gets
			// onTokenReceived even with a null token.
			if (acc == null) {
				if (token != null) {
					acc = new DropBoxAcc2(null);
					acc.onTokenReceived(token);
				}
			} else {
				acc.onTokenReceived(token);
			}

			if (taskId >= 0)
				VersionCompatibilityUtils.getInstance().setSize(taskId, 0);
		} else {
			String token = Auth.getOAuth2Token();
			if (token != null) {
				DropBoxAcc2 acc = new DropBoxAcc2(null);
				acc.onTokenReceived(token);
			}
		}

		setAuthComponentEnabled(false);
	}

	@Override
	public void startActivity(Intent intent)
	{
		// On Chromebooks or with the premium overlay, http and https intents are sent to the
		// DropboxLoginBrowser activity instead of the default handler.
		if ((DeviceUtils.isChromebook() || VersionCompatibilityUtils.isPremiumOverlay()) &&
			intent.getScheme() != null && intent.getScheme().startsWith("http"))
		{
			intent.setComponent(new ComponentName(BaseApplication.get(), "com.fenlerel.web.DropboxLoginBrowser"));
		}
		try
		{
			super.startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			CommonUtils.showError(-1);
			finish();
		}
	}
}
