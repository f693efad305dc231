/*
 * Stores the current time as the engagement notification's last-shown timestamp. Only when
 * showNotification is true does it then ask the license manager to run LicenseCheckedTask once
 * ready.
 */
package e.k.x0.notification;

import app.billing.purchase.LicenseManager;
import prefs.sync.PrefsUtil;

public final class EngagementTimestampTask implements Runnable {

	public final boolean showNotification;

	public EngagementTimestampTask(boolean showNotification) {
		this.showNotification = showNotification;
	}

	/**
	 * @return true if the license check task should be enqueued
	 */
	private boolean updateEngagementNotificationTimestamp(boolean showNotification) {
		// The timestamp is stored whether or not the notification is shown.
		updateEngagementNotificationTimestamp();

		if (showNotification) {
			return true;
		}
		return false;
	}

	@Override
	public final void run() {
		boolean showNotification = this.showNotification;
		if (updateEngagementNotificationTimestamp(showNotification)) {
			LicenseManager.getInstance().runWhenReady(LicenseCheckedTask.instance, 0L);
		}
	}

	private void updateEngagementNotificationTimestamp() {
		// Wall-clock milliseconds since the epoch.
		long time = System.currentTimeMillis();

		PrefsUtil.putLong2("engagement_notification",
				"engagement_notification_last_shown_timestamp", time);
	}
}
