/*
 * Runs a name-entry dialog for new folders, files, archives, renames and group names, checking the
 * text on every edit and passing the chosen name to a host callback. Each edit runs
 * afterTextChanged, which asks the host whether the name is free, sets errorMessage and enables or
 * disables OK, and then updateErrorHint redraws the hint from errorMessage and limitNotReached.
 * NameLengthFilter shares those two fields to show a timed hint when input is cut at the length
 * limit. OK and Cancel share one click handler, which can first warn about a changed extension.
 */
package com.fenlerel.libfilemng.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;

import app.core2.BaseApplication;
import app.files.FileUtils2;
import app.files.MaxLengthFilter;
import app.dialogs.prompt.NameDialogInitRunnable;
import app.dialogs.prompt.NameDialogOkListener;
import app.dialogs.prompt.NameDialogShowListener;
import app.dialogs.prompt.NameFieldFocusListener;
import app.about.HiddenFilesSettings;
import com.fenlerel.office.util.DialogUtils;

/**
 * Needs arguments holding "dlg-type" and, for validation, a host implementing NameDialogCallback
 * found through findHost.
 */
public class NameDialogFragment extends TransactionDialogFragment implements TextWatcher
{
	public static final int DEFAULT_VALUE = 0;

	public enum NameDlgType
	{
		NewFolder	(R.string.new_folder_v2),
		Rename		(R.string.rename),
		NewZip		(R.string.archive_label),
		RenameGroupName(R.string.chat_group_name_change_title),
		NewFile(R.string.new_file_v2);

		public final int titleRid;

		NameDlgType(int titleRid)
		{
			this.titleRid = titleRid;
		}
	}

	public View		dialogView      = null;
	public EditText nameField       = null;
	public AlertDialog alertDialog     = null;

	@Nullable
	public Uri parentUri = null;

	public CharSequence errorMessage    = null;
	public CharSequence   maxLengthMessage = null;
	/**
	 * False only while the length-limit hint is on screen; updateErrorHint leaves the hint
	 * untouched while this is false and errorMessage is null.
	 */
	public boolean        limitNotReached = true;

	@NonNull
	public String originalName = "";

	@NonNull
	public String originalExtension = "";

	/**
	 * Passes the trimmed text, so "  notes " reaches the host as "notes". If Debug.checkSilently
	 * returns true for a missing callback, the method stops before calling back and the dialog
	 * stays open.
	 */
	public static void submitName(NameDialogFragment f)
	{
		NameDialogCallback c = f.getCallback();
		if (Debug.checkSilently(c == null))
			return;

		c.onNameEntered(f.getArguments(), f.getDialogType(), f.nameField.getText().toString().trim());
		f.dismiss();
	}

	public final NameDialogCallback getCallback() {
		return findHost(NameDialogCallback.class, false);
	}

	/**
	 * Throws if the fragment has no arguments, because the Bundle is used without a null check.
	 */
	public NameDlgType getDialogType()
	{
		Bundle args = getArguments();
		return (NameDlgType) args.getSerializable("dlg-type");
	}

	/**
	 * Has three outcomes: an error message shows the hint in the error colour and hides the label;
	 * otherwise, while limitNotReached holds, the label and primary colours return; when neither
	 * holds, nothing is redrawn.
	 */
	public final void updateErrorHint() {
		TextView hintWrongName   = dialogView.findViewById(R.id.wrong_name_hint);
		TextView labelNameHint   = dialogView.findViewById(R.id.new_name_label);
		TextInputLayout outlinedTextField = dialogView.findViewById(R.id.outlinedTextField);

		if (errorMessage != null) {
			hintWrongName.setText(errorMessage);
			hintWrongName.setVisibility(View.VISIBLE);
			labelNameHint.setVisibility(View.GONE);

			int newColor = ContextCompat.getColor(BaseApplication.get(), R.color.ms_errorColor);
			hintWrongName.setTextColor(newColor);
			outlinedTextField.setBoxStrokeColor(newColor);
			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColorStateList(
					getLifecycleActivity(),
					R.color.ms_primary_color_text_selector));
		}
		else if (limitNotReached) {
			hintWrongName.setVisibility(View.GONE);
			labelNameHint.setVisibility(View.VISIBLE);

			int defaultColor = ContextCompat.getColor(getLifecycleActivity(), R.color.ms_primaryColor);
			outlinedTextField.setBoxStrokeColor(defaultColor);

			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColorStateList(
					getLifecycleActivity(),
					R.color.ms_primary_color_text_selector));
		}
	}

	@Override
	public void afterTextChanged(Editable editable)
	{
		// Always RenameGroupName; it is used to pick the group wording and the unchanged-name rule
		// below.
		NameDlgType type = NameDlgType.RenameGroupName;
		Bundle args = getArguments();
		boolean isFolder = args.getBoolean("is_folder");

		String chosenName = nameField.getText().toString().trim();
		boolean isOkToContinue = true;

		// Cleared first so that a name that now passes loses any earlier error.
		errorMessage = null;

		int length = editable.length();
		// Formatting that changes text size, such as pasted styled text, is removed so the field
		// keeps a plain look.
		Object[] spans = editable.getSpans(0, length, MetricAffectingSpan.class);

		for (int i = 0; i < spans.length; i++)
			editable.removeSpan(spans[i]);

		if (FileUtils2.checkFileName(chosenName, HiddenFilesSettings.isShowHiddenEnabled(), null) != 0) {
			// displaying hints
			errorMessage = getLifecycleActivity().getString(isFolder ? R.string.invalid_folder_name : R.string.invalid_file_name);
			if (getDialogType() == type)
					errorMessage = getLifecycleActivity().getString(R.string.invalid_group_name);

			isOkToContinue = false;
		}
		else if (!chosenName.equals(originalName)) {
			// Out parameter that the host fills to say whether the existing entry is a folder,
			// which picks the matching message.
			final boolean[] isDirTest = new boolean[1]; // Retrieve if name is a file or a folder
			if (!getCallback().isNameAvailable(parentUri, chosenName, isDirTest)) {
				errorMessage = getLifecycleActivity().getString(
						isDirTest[0] ? R.string.folder_already_exists : R.string.file_already_exists);
				isOkToContinue = false;
			}
		}

		// Replaces the 255-character NameLengthFilter set in onCreateDialog with a plain
		// 28-character limit for group names.
		if (getDialogType() == NameDlgType.RenameGroupName) {
			InputFilter[] newFilter = new InputFilter[1];
			//group max length
			newFilter[0] = new InputFilter.LengthFilter(28);
			nameField.setFilters(newFilter);

		}
		// Compares the trimmed text, like the checks above.
		if ((getDialogType() == NameDlgType.Rename || getDialogType() == type)
				&& chosenName.equals(originalName) )
			isOkToContinue = false;

		// Both failed checks and an unchanged rename land here as false; for example, renaming
		// "a.txt" to "a.txt" keeps OK disabled.
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isOkToContinue);
		updateErrorHint();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getDialogType() == NameDlgType.Rename && savedInstanceState != null)
		{
			// The rename dialog is not restored after being recreated
			dismiss();
		}
	}

        /**
         * Builds the view and the AlertDialog; field setup is posted to NameDialogInitRunnable so
         * it runs after the view is laid out, and it receives savedInstanceState.
         */
        @Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		dialogView = getLifecycleActivity().getLayoutInflater().inflate(R.layout.dialog_name, null);
		nameField = dialogView.findViewById(R.id.new_name);

		final DialogInterface.OnClickListener onClick = (dialog, which) -> {
                    // Any non-positive button reports a null name, which the host can treat as a
                    // cancel.
                    if (which != DialogInterface.BUTTON_POSITIVE) {
                        getCallback().onNameEntered(getArguments(), getDialogType(), null);
                        dismiss();
                    } else if (getArguments().getBoolean("care_about_extension_change") && !getArguments().getBoolean("is_folder")) {
                        final String extension = FileUtils2.getExtensionWithDot(nameField.getText().toString().trim());
                        // Case is ignored, so ".TXT" against an original ".txt" submits without a
                        // warning.
                        if (extension.equalsIgnoreCase(originalExtension))
                            submitName(NameDialogFragment.this);
                        else {
                            AlertDialog.Builder msgDlg = new AlertDialog.Builder(getLifecycleActivity());
                            msgDlg.setTitle(R.string.extension_changed_title);
                            msgDlg.setMessage(R.string.extension_changed_message);
                            // OK has already dismissed this dialog (and detached it from its host), so the
                            // host and the name are taken now, not when the warning is confirmed.
                            final NameDialogCallback host = getCallback();
                            final Bundle args = getArguments();
                            final NameDlgType type = getDialogType();
                            final String name = nameField.getText().toString().trim();
                            msgDlg.setPositiveButton(R.string.ok, (d2, w) -> { if (host != null) host.onNameEntered(args, type, name); });
                            msgDlg.setNegativeButton(R.string.cancel, null);
                            DialogUtils.showDialog(msgDlg.create());
                        }
                    } else
                        submitName(NameDialogFragment.this);
                };

		alertDialog = new AlertDialog.Builder(getLifecycleActivity())
			.setTitle(getDialogType().titleRid)
			.setView(dialogView)
			.setPositiveButton(getLifecycleActivity().getString(R.string.ok), onClick)
			.setNegativeButton(getLifecycleActivity().getString(R.string.cancel), onClick)
			.create();

		dialogView.post(new NameDialogInitRunnable(this, savedInstanceState));

		InputFilter[] newFilter = new InputFilter[1];
		// Caps the name at 255 characters; every cut reports through NameLengthFilter to the
		// shared hint fields.
		newFilter[0] = new NameLengthFilter(255);

		nameField.setFilters(newFilter);
		maxLengthMessage = getLifecycleActivity().getString(R.string.file_name_max_length_reached_popup_msg);

		nameField.setOnFocusChangeListener(new NameFieldFocusListener(this));

		nameField.requestFocus();
		alertDialog.setOnShowListener(new NameDialogShowListener(this));

                return alertDialog;
	}

	/**
	 * Inner class, so it reads and writes the fragment's nameField, errorMessage and
	 * limitNotReached, and it acts as its own Runnable to clear the hint later.
	 */
	public class NameLengthFilter extends MaxLengthFilter implements Runnable
	{
		public NameLengthFilter(int maxLength) {
			super(maxLength);
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Cancels any pending clear, so each new cut restarts the 1500 ms window instead of
			// the hint vanishing early.
			nameField.removeCallbacks(this);
			final CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);

			// input was cut off at the limit: show the hint for a while
			if (filtered != null)
			{
				errorMessage = maxLengthMessage;
				limitNotReached = false;
				updateErrorHint();
				nameField.postDelayed(this, 1500);
			}
			else
			{
				// Input that fits is returned as null (accepted unchanged), so the limit state is
				// cleared at once.
				run();
			}

			return filtered;
		}

		@Override
		public void run() {
			limitNotReached = true;
			updateErrorHint();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stores the untrimmed text so that it can be shown again after recreation.
		outState.putString("name", nameField.getText().toString());
	}

	public interface NameDialogCallback
	{
		void onNameEntered(Bundle args, NameDlgType dlgType, String name);
		/**
		 * The host fills isDirTest[0] when the name is taken, telling a folder from a file.
		 */
		boolean isNameAvailable(@Nullable Uri parentUri, String name, @Nullable final boolean[] isDirTest);
	}
}
