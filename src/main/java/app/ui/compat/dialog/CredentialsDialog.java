/*
 * Alert dialog that asks for a user name and password. The fields are read only when the positive
 * button is pressed; the values are then stored and passed to the listener with no extra values.
 * The confirmed flag stops onStop from reporting a cancel. Any other close, including the negative
 * button, reaches onCancelled.
 */
package app.ui.compat.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;

/**
 * Dialog asking the user to enter a user name and a password.
 */
public class CredentialsDialog extends AlertDialog implements DialogInterface.OnClickListener
{

	public String username = null;
	public String password = null;
	public String positiveButtonText = null;
	public String negativeButtonText = null;
	public boolean confirmed = false;

	public interface Listener {
		void onCredentialsEntered(String user, String password, String[] otherValues);

		void onCancelled();
	}

	public Listener listener;

	public CredentialsDialog(String path, Listener listener, Context context) {
		super(context);
		// The first constructor argument becomes the starting user name.
		this.username = path;
		this.listener = listener;
		// Both button labels start null, so callers must assign them before onCreate runs to show
		// any text.
		positiveButtonText = null;
		negativeButtonText = null;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {

		if(which == DialogInterface.BUTTON_POSITIVE) {
			confirmed = true;
			// A null field text stores null instead of an empty string.
			if (((EditText)this.findViewById(R.id.username)).getText() != null)
				username = ((EditText)this.findViewById(R.id.username)).getText().toString();
			else username = null;
			if (((EditText)this.findViewById(R.id.password)).getText() != null)
				password = ((EditText)this.findViewById(R.id.password)).getText().toString();
			else password = null;
			if(listener != null) listener.onCredentialsEntered(username, password, null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The buttons are registered before super.onCreate, which builds the button views from
		// them.
		setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, this);
		setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText, this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop() {
		// Runs on every stop, so a dialog that was never confirmed reports a cancel each time it
		// stops.
		if(!confirmed) {
			if(listener != null) listener.onCancelled();
		}
	}
}
