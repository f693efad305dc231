/*
 * Login dialog for an SMB share built on InputDialog. It gives the superclass the username field
 * as its primary edit and the password field as its secondary edit, and uses sign-in and cancel as
 * its button labels.
 */
package com.fenlerel.libfilemng.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.fenlerel.android.ui.dialog.InputDialog;
import com.fenlerel.libfilemng.AppResources;

public final class SmbLoginDialog extends InputDialog
{
	public SmbLoginDialog(String initialUsername, Callback callback, Context ctx)
	{
		super(initialUsername, callback, ctx, (byte) 0);
		setPositiveLabel(AppResources.StringIds.sign_in);
		setNegativeLabel(AppResources.StringIds.cancel);
	}

	@Override
	protected final EditText getPrimaryEdit()
	{
		return (EditText) findViewById(AppResources.MenuIds.username);
	}

	@Override
	protected final EditText getSecondaryEdit()
	{
		return (EditText) findViewById(AppResources.MenuIds.password);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		// The layout is inflated with no parent, and it is handed to setCustomView before
		// super.onCreate runs.
		View view = layoutInflater.inflate(AppResources.Ids.smb_login, null);
		setCustomView(view);
		setTitle(AppResources.StringIds.login);
		super.onCreate(savedInstanceState);
	}

	/**
	 * The body is empty and does not call super, so the superclass's onStart work never runs for
	 * this dialog.
	 */
	@Override
	protected final void onStart()
	{
	}
}
