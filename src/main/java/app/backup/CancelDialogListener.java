/*
 * When the dialog is cancelled, the held OpenRequest is passed to FileOpener.retryWithAutoConvert.
 */
package app.backup;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnCancelListener {
	public final OpenRequest host;

	public CancelDialogListener(OpenRequest oreq) {
		this.host = oreq;
	}

	@Override
	public final void onCancel(DialogInterface dlg) {
		FileOpener.retryWithAutoConvert(host);
	}

}
