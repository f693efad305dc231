/*
 * Base for dialogs that add or edit a network server whose type is SRV. The server comes from
 * saved state, or else from the "server" argument, and is saved again on state save; its presence
 * also picks the "EditServer" or "AddServer" tag. buildServerDialog fills and wires the form and
 * keeps OK disabled while the host field is empty. addServer and updateServer write to
 * ServerDatabase, persist, and then ask the hosting BasicDirFragment to reload on the UI thread.
 */
package com.fenlerel.libfilemng.fragment.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.NetworkServer;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;

import app.core2.BaseApplication;
import app.files.misc.ServerDatabase;
import net.ixrino.NetworkUtils;

public abstract class ServerDialog<SRV extends NetworkServer> extends BaseDialogFragment
{
	public static final int DEFAULT_VALUE = 0;
	public SRV server;

	// AddServer or EditServer
	@Override
	public final String getDialogTag() {
		Bundle args = getArguments();
		return (args != null &&
				args.getSerializable("server") != null) ?
				"EditServer" : "AddServer";
	}

	/**
	 * Saves and then persists, and only after that triggers the reload, so the reloaded listing
	 * can include the new entry.
	 */
	public void addServer(NetworkServer server) {
		ServerDatabase serverDatabase = ServerDatabase.instance;
		serverDatabase.saveServer(server);
		serverDatabase.persistServers();

		BasicDirFragment dir = findHost(BasicDirFragment.class, false);
		NetworkUtils.runOnUiThread(dir.reloadRunnable);
	}

	public final void setViewEnabled(View v, boolean enabled)
	{
		if (v != null && v.isEnabled() != enabled)
			v.setEnabled(enabled);
		v.setFocusable(enabled);
		v.setFocusableInTouchMode(enabled);
	}

	/**
	 * For an existing server, fills every field; a guest server starts with user and password
	 * disabled, and the guest checkbox toggles them afterwards.
	 */
	public Dialog buildServerDialog(NetworkServer server, AlertDialog.Builder b, final View content)
	{
		b.setView(content);

		if (null != server)
		{
			((EditText) content.findViewById(R.id.host)).setText(server.host);
			((EditText) content.findViewById(R.id.user)).setText(server.user);
			((EditText) content.findViewById(R.id.pass)).setText(server.pass);
			((CheckBox) content.findViewById(R.id.isGuest)).setChecked(server.guest);
			((EditText) content.findViewById(R.id.showas)).setText(server.displayName);

			if (server.guest)
			{
				setViewEnabled(content.findViewById(R.id.user), false);
				setViewEnabled(content.findViewById(R.id.pass), false);
			}
		}

		((CheckBox) content.findViewById(R.id.isGuest)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				setViewEnabled(content.findViewById(R.id.user), !isChecked);
				setViewEnabled(content.findViewById(R.id.pass), !isChecked);
			}
		});

		b.setNegativeButton(BaseApplication.get().getString(R.string.cancel), null);

		final Dialog dialog = b.create();

		// Checked on show because the host field may already be empty before any typing happens.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				disableOkIfHostEmpty(content, dialog);

			}
		});

		final EditText url = (EditText) content.findViewById(R.id.host);

		url.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Re-evaluated on every edit, so clearing the host disables OK and typing any
				// character enables it again.
				if (TextUtils.isEmpty(s)) {
					((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				}else {
					((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);

				}

			}
		});


		return dialog;

	}

	public void disableOkIfHostEmpty(View content, DialogInterface dialog) {
		EditText urlEdit = (EditText) content.findViewById(R.id.host);

		if (TextUtils.isEmpty(urlEdit.getText().toString())) {
			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		}
	}

	/**
	 * Updates the row whose _id matches the server id inside one transaction; for id 7 the
	 * selection argument is "7". The transaction is ended in finally, and it commits only if
	 * setTransactionSuccessful was reached.
	 */
	public void updateServer(NetworkServer server) {
		ServerDatabase serverDatabase = ServerDatabase.instance;
		SQLiteDatabase db = serverDatabase.dbHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			ContentValues values = serverDatabase.toContentValues(server);
			ServerDatabase.selectionArgs[0] = "" + server.getId();
			db.update("servers", values, "_id = ?", ServerDatabase.selectionArgs);
			db.setTransactionSuccessful();
		} finally
		{
			db.endTransaction();
		}
		serverDatabase.persistServers();

		BasicDirFragment dir = findHost(BasicDirFragment.class, false);
		NetworkUtils.runOnUiThread(dir.reloadRunnable);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Saved state takes priority over arguments, so edits kept across recreation are not
		// replaced by the original server.
		Bundle args = (savedInstanceState != null) ? savedInstanceState : getArguments();
		server = (args == null) ? null : (SRV)args.getSerializable("server");
	}

	@Override
	public void onResume() {
		super.onResume();
		View content = getView();

		if (content == null)
			return;

		// Each radio button is looked up first, because layouts without FTP mode options do not
		// contain them.
		if (content.findViewById(R.id.modeActive) != null) {
			((RadioButton) content.findViewById(R.id.modeActive))
					.setText(
							getLifecycleActivity().getString(R.string.ftp_server_active));
		}

		if (content.findViewById(R.id.modePassive) != null) {
			((RadioButton) content.findViewById(R.id.modePassive))
					.setText(
							getLifecycleActivity().getString(R.string.ftp_server_passive));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		if (null != server)
			outState.putSerializable("server", server);
		super.onSaveInstanceState(outState);
	}

}
