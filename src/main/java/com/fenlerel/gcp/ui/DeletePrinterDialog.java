package com.fenlerel.gcp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenlerel.office.common.R;

/*
 * Asks the user to confirm deleting a printer. The listener is
 * called when the positive button is pressed.
 */
public final class DeletePrinterDialog
{
	/**
	 * Only builds the dialog; the caller shows it. The "no" button has no listener, so it just
	 * dismisses.
	 */
	public static Dialog createDialog(Context context, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.delete);
		builder.setMessage(R.string.delete_printer_msg);

		builder.setPositiveButton(R.string.yes, listener);
		builder.setNegativeButton(R.string.no, null);
		return builder.create();
	}
}
