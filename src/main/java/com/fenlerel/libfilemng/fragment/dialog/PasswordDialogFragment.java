/*
 * Asks for a password to open a protected file and hands it to a host implementing
 * PasswordListener. Submission can come from the OK button or from Enter in the field; the key
 * listener is attached in onStart and removed in onStop, and both paths go through submitPassword,
 * which dismisses afterwards.
 */
package com.fenlerel.libfilemng.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;

public class PasswordDialogFragment extends TransactionDialogFragment implements View.OnKeyListener
{
	public static final int DEFAULT_VALUE = 0;
	public View dialogView = null;

	public final EditText getPasswordField()
	{
		return (EditText)dialogView.findViewById(R.id.password);
	}

	public final void submitPassword()
	{
		PasswordListener listener = findHost(PasswordListener.class, false);
		listener.onPasswordEntered(getPasswordField().getText().toString());
		dismiss();
	}

        /**
         * Requests a visible soft keyboard that pans the window, so the field is ready for typing
         * when the dialog opens.
         */
        @Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		dialogView = getLifecycleActivity().getLayoutInflater().inflate(R.layout.dialog_password, null);

		final DialogInterface.OnClickListener onClick = (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE)
                        submitPassword();
                };

		AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
		builder.setView(dialogView);
		builder.setTitle(getLifecycleActivity().getString(R.string.open_protected_file_dialog_title));
		builder.setPositiveButton(getLifecycleActivity().getString(R.string.ok), onClick);
		builder.setNegativeButton(getLifecycleActivity().getString(R.string.cancel), onClick);
		Dialog dialog = builder.create();

		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                return dialog;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// Both the down and up events of Enter are consumed, but only the up event submits, so one
		// key press submits once.
		boolean res = (KeyEvent.KEYCODE_ENTER == keyCode);
		if (res && KeyEvent.ACTION_UP == event.getAction())
			submitPassword();
		return res;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		EditText passwordText = getPasswordField();
		passwordText.requestFocus();
		passwordText.setOnKeyListener(this);
	}

	@Override
	public void onStop()
	{
		getPasswordField().setOnKeyListener(null);
		super.onStop();
	}

	public interface PasswordListener
	{
		void onPasswordEntered(String password);
	}
}
