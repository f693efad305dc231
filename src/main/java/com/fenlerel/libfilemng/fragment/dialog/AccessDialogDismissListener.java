/*
 * Remembers, when a storage-access dialog is dismissed, whether to hide that dialog for one
 * storage root. The key comes from StorageAccessDialogs.doomedPrefKey, so the dialog's expiry
 * check reads the same entry. A ticked box writes Long.MAX_VALUE straight into the time-settings
 * preferences; an unticked box gives AppTimeSettings a one-day expiry.
 */
package com.fenlerel.libfilemng.fragment.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import app.core2.BaseApplication;
import com.fenlerel.android.ui.AppTimeSettings;
import com.fenlerel.android.ui.VersionCompatibilityUtils;

final class AccessDialogDismissListener implements DialogInterface.OnDismissListener
{
	final CheckBox box;
	final String path;

	AccessDialogDismissListener(CheckBox box, String path)
	{
		this.box = box;
		this.path = path;
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		if (box.isChecked()) // translate checkbox into AppTimeSettings value
		{
			String doomedPrefKey = StorageAccessDialogs.doomedPrefKey(path);
			SharedPreferences prefs = BaseApplication.get().getSharedPreferences("com.fenlerel.office.timesettings", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor e = prefs.edit();
			e.putLong(doomedPrefKey, Long.MAX_VALUE);

			VersionCompatibilityUtils.getInstance().applyEditor(e);
		}
		else
		{
			// 24 * 3600 * 1000 = 86,400,000 ms, which still fits in an int before it is widened to
			// long.
			final long oneDay = 24 * 3600 * 1000;
			AppTimeSettings.storeExpiry(StorageAccessDialogs.doomedPrefKey(path), oneDay);
		}
	}
}
