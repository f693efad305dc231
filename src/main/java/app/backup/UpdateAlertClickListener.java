/*
 * Handles the update alert's button. When the updateAvailable tag is set and an update url exists
 * for this dialog's origin, it sends a PendingIntent for that url; otherwise the click does
 * nothing. A cancelled PendingIntent is ignored.
 */
package app.backup;

import android.app.PendingIntent;
import android.content.DialogInterface;

import com.fenlerel.monetization.MonetizationUtils;

import app.tags.TagManager;
import app.updates.UpdateChecker;

public final class UpdateAlertClickListener implements DialogInterface.OnClickListener {
	public static final UpdateAlertClickListener INSTANCE = new UpdateAlertClickListener();

	@Override
	public final void onClick(DialogInterface dlg, int i) {
		MonetizationUtils.UpdatesOrigin origin = MonetizationUtils.UpdatesOrigin.ConvertDisabledAlertDialog;
		String url;
		if (TagManager.getBoolean("updateAvailable", false)) {
			url = MonetizationUtils.getUpdateUrl(origin);
		} else {
			url = null;
		}
		if (url == null)
			return;
		PendingIntent pendingIntent = UpdateChecker.createUpdatePendingIntent(url);
		try {
			pendingIntent.send();
		} catch (PendingIntent.CanceledException ignored) {
		}
	}
}
