/*
 * Button listener that dismisses the progress dialog given to its constructor, whichever dialog or
 * button raised the click.
 */
package app.xapk.installer;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatDialog;

import app.ui.compat.dialog.ProgressDialog2;

public final class InstallProgressDismissListener implements DialogInterface.OnClickListener {
	public final ProgressDialog2 dialog;

	public InstallProgressDismissListener(ProgressDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
        // ProgressDialog2 is assigned to an AppCompatDialog, so this is a plain dialog dismiss
        // with no fragment transaction.
        AppCompatDialog dialog = this.dialog;
		dialog.dismiss();
	}
}
