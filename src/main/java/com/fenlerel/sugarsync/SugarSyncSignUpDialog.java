package com.fenlerel.sugarsync;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlerel.android.ui.dialog.InputDialog;
import com.fenlerel.office.common.R;

/**
 * The SugarSync signup dialog.
 * 
 */
public final class SugarSyncSignUpDialog extends InputDialog 
		implements View.OnClickListener {

	/**
	 * Callback for sign-up requests.
	 */
	public interface SignUpListener extends Callback {
		/**
		 * Do the submission.
		 * 
		 * @param primaryText
		 * @param secondaryText
		 */
		public void onSignUp(String primaryText, String secondaryText);
	}

	/**
	 * Provides the confirm password field (used only for signup).
	 * 
	 * @return the confirm password widget
	 */
	private EditText getConfirmPasswordField() {
		return (EditText) findViewById(R.id.confirm_password);
	}

	/**
	 * Provides the "sign up" button widget.
	 */
	private Button getSignUpButton() {
		return (Button) findViewById(R.id.signup_btn);
	}

	/**
	 * signup dialog constructor.
	 */
	public SugarSyncSignUpDialog(
			Callback callback, 
			Context ctx) {
		super(null, callback, ctx, (byte) 0);
		setPositiveLabel(R.string.sign_in);
		setNegativeLabel(R.string.cancel);
	}
	
	@Override
	protected void submit() {
		// The edit texts are copied into the fields before validation and the callbacks use them.
		if (getPrimaryEdit().getText() != null) {
			primaryText = getPrimaryEdit().getText().toString();
		} else {
			primaryText = null;
		}
		if (getSecondaryEdit().getText() != null) {
			secondaryText = getSecondaryEdit().getText().toString();
		} else {
			secondaryText = null;
		}
		if (resultListener != null) {
			// A visible sign-up button means login mode, which is reported through onResult. Once
			// it is hidden, resultListener must be a SignUpListener, or the cast fails.
			if (getSignUpButton().isShown()) {
				Callback listener = resultListener;
				String primary = primaryText;
				String secondary = secondaryText;
				getValues();
				listener.onResult(primary, secondary);
			} else {
				((SignUpListener) resultListener).onSignUp(primaryText,
						secondaryText);
			}
		}
	}

	@Override
	protected EditText getPrimaryEdit() {
		return (EditText) findViewById(R.id.sugarsync_email);

	}

	@Override
	protected EditText getSecondaryEdit() {
		return (EditText) findViewById(R.id.sugarsync_pass);
	}

	// Override to provide additional validation.  In this case, we need to be
	// able to track whether the user has selected the "sign up" button to 
	// perform the sign up validation.  Otherwise, it is a normal login
	// validation.
	@Override
	protected boolean validate() {
		//	Login mode if the sign-up button is showing.
		if (getSignUpButton().isShown()) {
			return true;
		} else {
			String pass = secondaryText;
			if (pass == null || !pass.equals(getConfirmPasswordField().getText().toString())) {
				return false;
			}
			return true;
		}
	}

	@Override
	protected String[] getValues() {
		// Returns the sign-up button's label in sign-up mode and null in login mode.
		if (!getSignUpButton().isShown()){
			String values[] = new String[1];
			values[0] = getSignUpButton().getText().toString();
			return values;
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.signup_btn){
			// Switching to sign-up mode is one-way; nothing here shows the button again.
			v.setVisibility(View.GONE);
			TextView confirmText = (TextView) findViewById(R.id.confirm_password_label);
			confirmText.setVisibility(View.VISIBLE);
			getConfirmPasswordField().setVisibility(View.VISIBLE);
			
			getDialogButton(BUTTON_POSITIVE).setText(R.string.sign_up);
			// Re-validated because the confirm field now affects whether the positive button is
			// enabled.
			updatePositiveButton();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setDialogView(LayoutInflater.from(getContext()).
				inflate(R.layout.sugarsyncsignup_dlg, null));
		setTitle("SugarSync");

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		getSignUpButton().setOnClickListener(this);
		// Every edit of the confirm field re-runs validation, so the positive button tracks
		// whether the passwords match.
		getConfirmPasswordField().addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				updatePositiveButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
		});
		super.onStart();
	}


	
}
