/*
 * Builds a yes/no alert dialog but does not show it; the dialog has a warning icon, the given
 * title and a message taken from a string resource. Both buttons share one listener, so that
 * listener must tell them apart by the which argument it receives.
 */
package com.fenlerel.libfilemng.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.libfilemng.AppResources;

public final class WarningDialogs
{
	public static Dialog createWarningDialog(Activity activity, int msgResId, String title, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(AppResources.DrawableIds.ic_warning_grey600_24dp);
		builder.setMessage(activity.getString(msgResId));
		builder.setTitle(title);
		builder.setPositiveButton(activity.getString(AppResources.StringIds.yes), listener);
		builder.setNegativeButton(activity.getString(AppResources.StringIds.no), listener);
		return builder.create();
	}
}
