package com.fenlerel.libfilemng.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.d;

import com.fenlerel.libfilemng.AppResources;

public final class WarningDialogs
{
	/**
	 * Both buttons share one listener, so the listener must tell yes from no by the which argument
	 * it receives.
	 */
	public static Dialog createWarningDialog(Activity activity, int msgResId, String title, DialogInterface.OnClickListener listener)
	{
		d.a builder = new d.a(activity);
		builder.c(AppResources.DrawableIds.ic_warning_grey600_24dp);
		builder.a(activity.getString(msgResId));
		builder.b(title);
		builder.a(activity.getString(AppResources.StringIds.yes), listener);
		builder.b(activity.getString(AppResources.StringIds.no), listener);
		return builder.a();
	}
}
