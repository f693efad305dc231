/*
 * Runs when the license check finishes: it logs that, and if the EULA is accepted and the custom
 * notification check has not yet passed, it creates and starts a custom notification.
 */
package e.k.x0.notification;

import com.fenlerel.office.monetization.CustomNotification;

import app.eula.EulaUtils;
import app.logging.Logger2;

public final class LicenseCheckedTask implements Runnable {

	/**
	 * Shared stateless instance handed to the license manager.
	 */
	public static final LicenseCheckedTask instance = new LicenseCheckedTask();

	@Override
	public final void run() {
		Logger2.log(3, "EngagementNotification", "licenseCheckFinished");
		if (EulaUtils.isAccepted()) {
			if (!CustomNotificationData.isCheckPassed()) {
				CustomNotification.createInstance().start(null, null, false);
			}
		}
	}
}
