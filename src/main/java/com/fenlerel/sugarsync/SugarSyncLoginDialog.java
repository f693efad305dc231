/*
 * Shows a SugarSync sign-in dialog that inflates its own layout and gives InputDialog the email
 * and password fields as its primary and secondary edits, with Sign in and Cancel as button
 * labels.
 */
package com.fenlerel.sugarsync;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.fenlerel.android.ui.dialog.InputDialog;
import com.fenlerel.office.common.R;

/**
 * The login dialog for SugarSync.
 */
public final class SugarSyncLoginDialog extends InputDialog {

	@Override
	protected EditText getPrimaryEdit() {
		return (EditText) findViewById(R.id.sugarsync_email);
	}

	@Override
	protected EditText getSecondaryEdit() {
		return (EditText) findViewById(R.id.sugarsync_pass);
	}

	public SugarSyncLoginDialog(String primaryText, Callback callback, Context ctx) {
		super(primaryText, callback, ctx);
		setPositiveLabel(R.string.sign_in);
		setNegativeLabel(R.string.cancel);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate runs because the two getters find their fields
		// by ID in it, and findViewById returns null until it is set.
		setDialogView(LayoutInflater.from(getContext()).
				inflate(R.layout.sugarsynclogin_dlg, null));
		setTitle("SugarSync");

		super.onCreate(savedInstanceState);
	}

}
