/*
 * Starts the SafRequestHint activity from the given activity when the dialog's grant-write-access
 * button is pressed; the dialog and button arguments are ignored.
 */
package com.fenlerel.libfilemng.fragment.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.fenlerel.libfilemng.safpermrequest.SafRequestHint;

final class GrantAccessClickListener implements DialogInterface.OnClickListener
{
	final Activity activity;

	GrantAccessClickListener(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.startActivity(new Intent(activity, SafRequestHint.class));
	}
}
