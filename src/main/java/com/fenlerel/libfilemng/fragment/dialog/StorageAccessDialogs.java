package com.fenlerel.libfilemng.fragment.dialog;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core2.BaseApplication;
import com.fenlerel.android.ui.AppTimeSettings;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.libfilemng.safpermrequest.SafUtils;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.util.FileUtils;

import app.files.PermissionUtils;
import app.storage.volumes.StorageVolumeManager;
import app.storage.volumes.VolumeInfo;
import e.k.navigation.open.BooleanCallback;

import java.io.File;

/**
 * Decides whether a write to a path needs extra access and asks for it.
 */
public final class StorageAccessDialogs
{

	/** The storage volume that path lies on is emulated (unknown paths: internal storage is). */
	private static boolean isEmulated(String path)
	{
		VolumeInfo volume = StorageVolumeManager.getVolume(path, true);
		return volume != null ? volume.emulated : StorageVolumeManager.isInternalStorage(path);
	}

	/** The path of the storage volume that path lies on, or null when none is known. */
	private static String findRootForPath(String path)
	{
		VolumeInfo volume = StorageVolumeManager.getVolume(path, true);
		return volume != null ? volume.path : null;
	}

	/**
	 * Returns null when no extra access is needed. Otherwise it returns the path, or below API 23
	 * the path's storage root.
	 */
	public static String resolveWritablePath(String path)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return null;

		// && binds tighter than ||, so this reads as (both permissions) or in-app storage.
		if (BaseApplication.hasWriteMediaStoragePermission() &&
				BaseApplication.hasWriteExternalStoragePermission() ||
				FileUtils.isInAppStorage(path))
		{
			return null;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (BaseApplication.hasWriteExternalStoragePermission() && isEmulated(path))
				return null;
		}
		else
		{
			// On API 19–22, only a known root that is not writable leads to a non-null result.
			String rootPath = findRootForPath(path);
			if (rootPath == null || new File(rootPath).canWrite())
				return null; // File is writable
			else
				return rootPath; // File is not writable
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
			// The storage permission request, with its explanation and settings dialogs; the
			// callback gets the outcome.
			PermissionUtils.requestStorageSetup(activity, callback::onValueChanged).show(true);
		}
		else
		{
			SafStatus status = SafUtils.getStatusShowingDialog(Uri.fromFile(new File(path)), null);
			if (status == SafStatus.READ_ONLY || status == SafStatus.REQUEST_NEEDED)
			{
				final String rootPath = findRootForPath(path);
				if (rootPath != null)
				{

					final boolean isReadOnly = (status == SafStatus.READ_ONLY);
					final String doomedPrefKey = doomedPrefKey(rootPath);
					// Shown at most once per root until the per-root key expires; the dismiss
					// listener renews or pins it.
					if (AppTimeSettings.isExpired(doomedPrefKey))
					{
						final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						final View checkboxLayout = LayoutInflater.from(activity).inflate(R.layout.yes_no_checkbox_support_dialog, null);
						builder.setTitle(activity.getString(R.string.read_only_access)).setView(checkboxLayout);
						// READ_ONLY offers only a close action; REQUEST_NEEDED offers a grant
						// action that opens SafRequestHint.
						if (isReadOnly)
							builder.setNegativeButton(activity.getString(R.string.close), null);
						else
							builder.setPositiveButton(R.string.grant_write_access, new GrantAccessClickListener(activity));
						final AlertDialog dlg = builder.create();
						final CheckBox checkBox = (CheckBox) checkboxLayout.findViewById(R.id.dont_ask);
						checkBox.setText(R.string.dont_show_again);
						TextView message = (TextView) checkboxLayout.findViewById(R.id.message);
						message.setText(activity.getString(R.string.kitkat_storage_limitation, rootPath));
						// Fires on every dismissal, whichever button closed the dialog.
						dlg.setOnDismissListener(new AccessDialogDismissListener(checkBox, rootPath));
						DialogUtils.showDialog(dlg);
					}
				}
			}
			callback.onValueChanged(status != SafStatus.READ_ONLY && status != SafStatus.REQUEST_NEEDED);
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
