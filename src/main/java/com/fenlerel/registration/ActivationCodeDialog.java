/*
 * Text-input dialog for an activation code. After the base dialog starts, onStart switches the
 * field to numeric input, applies the caller's IME options and a hint, swaps the message unless a
 * feature flag is set, and caps input at 13 characters.
 */
package com.fenlerel.registration;

import android.content.Context;
import android.text.InputFilter;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlerel.office.common.R;
import com.fenlerel.office.ui.InputDialogListeners;
import com.fenlerel.office.ui.InputTextDialog;
import com.fenlerel.settings.flags.FeatureFlags;

public final class ActivationCodeDialog extends InputTextDialog
{
	private int imeOptions;
	
	public ActivationCodeDialog(Context context, InputDialogListeners.DoneListener doneListener, InputDialogListeners.CancelListener cancelListener, int imeOptions)
	{
		super(context, 0, doneListener, cancelListener, R.string.activation_code_dlg_title, R.string.reg_enter_key, "");
		this.imeOptions = imeOptions;
	}

	@Override
	protected final void onStart()
	{
		super.onStart();
		
		EditText editTxt = getEditText();
		editTxt.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
		editTxt.setImeOptions(imeOptions);
		editTxt.setHint(R.string.reg_enter_key_hint);
		
		TextView messageTxt = getMessageView();
		// The message is replaced only when isNotFilemanPackageFlag returns false.
		if (!FeatureFlags.isNotFilemanPackageFlag())
		{
			messageTxt.setText(R.string.reg_enter_key_fc);
		}
		// The length filter is appended so that filters already set on the field stay active: two
		// existing filters give a new array of three with the LengthFilter last.
		InputFilter[] filters = editTxt.getFilters();
		int l = (filters != null) ? filters.length + 1 : 1;
		InputFilter[] newFilters = new InputFilter[l];
		if (filters != null)
			System.arraycopy(filters, 0, newFilters, 0, l - 1);
		
		newFilters[l - 1] = new InputFilter.LengthFilter(13);
		editTxt.setFilters(newFilters);
	}
}
