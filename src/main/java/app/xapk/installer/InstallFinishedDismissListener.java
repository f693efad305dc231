/*
 * Button listener that closes the install-finished dialog it was built with; it ignores the
 * clicked dialog interface and the button index.
 */
package app.xapk.installer;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import com.fenlerel.files.xapk.InstallFinishedDialog;

public final class InstallFinishedDismissListener implements DialogInterface.OnClickListener {
	public final InstallFinishedDialog dialog;

	public InstallFinishedDismissListener(InstallFinishedDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		// Dismissing through the DialogFragment removes the fragment as well as its window.
		DialogFragment dialog = this.dialog;
		dialog.dismiss();
	}
}
