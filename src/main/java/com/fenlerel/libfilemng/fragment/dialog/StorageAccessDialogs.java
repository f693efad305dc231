package com.fenlerel.libfilemng.fragment.dialog;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.d;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenlerel.RequestPermissionActivity;
import app.core2.BaseApplication;
import com.fenlerel.android.ui.AppTimeSettings;
import com.fenlerel.libfilemng.AppResources;
import com.fenlerel.libfilemng.StorageRoots;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.libfilemng.safpermrequest.SafUtils;
import com.fenlerel.BooleanCallback;
import com.fenlerel.PermissionRequester;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.util.ErrorReporter;
import com.fenlerel.util.FileUtils;
import com.fenlerel.util.Pair;
import com.fenlerel.util.StorageHelper;

import java.io.File;

/**
 * Decides whether a write to a path needs extra access and asks for it.
 */
public final class StorageAccessDialogs
{

	/**
	 * Returns null when no extra access is needed. Otherwise it returns the path, or below API 23
	 * the second element of the path's storage root pair.
	 */
	public static String resolveWritablePath(String path)
	{
		if (Build.VERSION.SDK_INT < 19) return null;

		// && binds tighter than ||, so this reads as (both permissions) or in-app storage.
		if (BaseApplication.hasWriteMediaStoragePermission() &&
				BaseApplication.hasWriteExternalStoragePermission() ||
				FileUtils.isInAppStorage(path))
		{
			return null;
		}

		if (Build.VERSION.SDK_INT >= 23)
		{
			if (BaseApplication.hasWriteExternalStoragePermission() && StorageHelper.isEmulated(path))
				return null;
		}
		else
		{
			// On API 19–22, only a known root that is not writable leads to a non-null result.
			Pair<String, String> rootPath = StorageRoots.findRootForPath(path);
			if (rootPath == null || StorageHelper.isWritable(rootPath.first))
				return null; // File is writable
			else
				return rootPath.second; // File is not writable
		}
		// Reached on API 23+ unless the path is emulated storage with write permission.
		return path;
	}

	/**
	 * Without either storage permission this asks for the runtime permission, falling back to a
	 * settings dialog. Otherwise it checks SAF access and may warn about the root.
	 */
	public static void requestWriteAccess(final Activity activity, 
		String path, BooleanCallback callback)
	{
		if (!BaseApplication.hasWriteMediaStoragePermission() &&
			!BaseApplication.hasWriteExternalStoragePermission())
		{
			PermissionRequester request = ErrorReporter.createPermissionRequest(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				RequestPermissionActivity.WRITE_EXTERNAL_STORAGE_REQUEST_CODE,
				callback);

			final String appName = BaseApplication.get().getString(AppResources.StringIds.app_name);
			final String permissionMessage = BaseApplication.get().getString(
				AppResources.StringIds.permission_storage_not_granted_dlg_msg, appName);

			request.setSettingsDialog(
				AppResources.StringIds.permission_non_granted_dlg_title,
				permissionMessage,
				AppResources.StringIds.open_settings_dlg_btn,
				AppResources.StringIds.cancel,
				null);

			request.requestWithDialog();
		}
		else
		{
			SafStatus status = SafUtils.getStatusShowingDialog(Uri.fromFile(new File(path)), null);
			if (status == SafStatus.READ_ONLY || status == SafStatus.REQUEST_NEEDED)
			{
				final Pair<String, String> rootPair = StorageRoots.findRootForPath(path);
				if (rootPair != null)
				{
					final String rootPath = rootPair.second;

					final boolean isReadOnly = (status == SafStatus.READ_ONLY);
					final String doomedPrefKey = doomedPrefKey(rootPath);
					// Shown at most once per root until the per-root key expires; the dismiss
					// listener renews or pins it.
					if (AppTimeSettings.isExpired(doomedPrefKey))
					{
						final d.a builder = new d.a(activity);
						final View checkboxLayout = LayoutInflater.from(activity).inflate(AppResources.Ids.yes_no_checkbox_support_dialog, null);
						builder.a(activity.getString(AppResources.StringIds.read_only_access)).a(checkboxLayout);
						// READ_ONLY offers only a close action; REQUEST_NEEDED offers a grant
						// action that opens SafRequestHint.
						if (isReadOnly)
							builder.b(activity.getString(AppResources.StringIds.close), null);
						else
							builder.a(AppResources.StringIds.grant_write_access, new GrantAccessClickListener(activity));
						final d dlg = builder.a();
						final CheckBox checkBox = (CheckBox) checkboxLayout.findViewById(AppResources.MenuIds.dont_ask);
						checkBox.setText(AppResources.StringIds.dont_show_again);
						TextView message = (TextView) checkboxLayout.findViewById(AppResources.MenuIds.message);
						message.setText(activity.getString(AppResources.StringIds.kitkat_storage_limitation, rootPath));
						// Fires on every dismissal, whichever button closed the dialog.
						dlg.setOnDismissListener(new AccessDialogDismissListener(checkBox, rootPath));
						DialogUtils.showDialog(dlg);
					}
				}
			}
		}
	}

	/**
	 * The key is per root, e.g. root /mnt/sd gives "com.fenlerel.office.fmsaredoomed./mnt/sd".
	 * AccessDialogDismissListener builds it through this method so both sides agree.
	 */
	static String doomedPrefKey(String rootPath)
	{
		return "com.fenlerel.office.fmsaredoomed." + rootPath;
	}
}
