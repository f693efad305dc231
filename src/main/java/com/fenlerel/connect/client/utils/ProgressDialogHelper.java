/*
 * Shows a full-screen wait dialog built from a layout and later dismisses it; show and hide are
 * paired through the dialog field.
 */
package com.fenlerel.connect.client.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.fenlerel.office.common.R;
import com.fenlerel.office.util.DialogUtils;

/**
 * Helper class for showing a simple progress dialog to the user.
 * 
 */
public class ProgressDialogHelper {

	private Dialog dialog;
	public Context context;

	public ProgressDialogHelper(Context context) {
		this.context = context;
	}

	public static ProgressDialogHelper create(Context context) {
		return new ProgressDialogHelper(context);
	}

	/**
	 * Each call builds a new Dialog. The zero ColorDrawable makes the window background fully
	 * transparent, so only the inflated layout is visible, centred and stretched to the full
	 * window.
	 */
	public final void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View v = mInflater.inflate(R.layout.please_wait, null);
        dialog.setContentView(v);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        DialogUtils.show(dialog);
	}

	/**
	 * Dismisses only a dialog that is showing and swallows any exception from dismissal. The
	 * finally clears the field, so a second hide, or a hide before show, does nothing.
	 */
	public final void hide() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
		} finally {
			dialog = null;
		}
	}

	public final void dismiss() {
		hide();
	}
}
