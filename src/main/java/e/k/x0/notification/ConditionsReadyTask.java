/*
 * Runs when a notification's conditions become ready. For an enabled notification with no API
 * error it records in shared preferences that the check passed. It then adds messages and shows
 * notifications only if the conditions are both ready and running now. Last, it runs one of the
 * two follow-up tasks held by the notification, depending on whether anything was shown.
 */
package e.k.x0.notification;

import com.fenlerel.office.monetization.CustomNotification;

import prefs.sync.PrefsUtil;
import app.logging.Logger2;
import app.about.utils.ActivityUtils;
import app.tags.TagManager;

public final class ConditionsReadyTask implements Runnable {

	public final CustomNotification.ConditionsReadyNotificationListener listener;
	public final ConditionsProvider conditions;

	public ConditionsReadyTask(CustomNotification.ConditionsReadyNotificationListener listener, ConditionsProvider conditions) {
		this.listener = listener;
		this.conditions = conditions;
	}

	@Override
	public final void run() {
		CustomNotification.ConditionsReadyNotificationListener listener = this.listener;
		ConditionsProvider conditions = this.conditions;
		CustomNotification notification = listener.outer;
		if (notification._enabled && notification._apiErrorCode == null) {
			// Read before the write below, so the tag is pushed only the first time the check
			// passes.
			boolean wasCheckPassed = CustomNotificationData.isCheckPassed();
			PrefsUtil.putBoolean(CustomNotificationData.prefs, "isCustomNotificationCheckPassed", true);
			if (!wasCheckPassed) {
				TagManager.pushBoolean("customNotificationCheckPassed", Boolean.TRUE);
			}
		}

		if (CustomNotification.DEBUG_NOTIFICATION) {
			Logger2.log(3, "CustomNotification", "_conditionsReadyNotificationListener onConditionsReady");
		}

		boolean res;
		// Both checks must hold; otherwise nothing is added or shown and res stays false.
		if (conditions.areConditionsReady() && conditions.isRunningNow()) {
			listener.outer.addMessagesToMessageCenter();
			res = listener.outer.showNotificationsIfNeeded();
		} else {
			res = false;
		}

		// Exactly one of the two follow-up tasks runs on every call.
		if (res) {
			ActivityUtils.runTask(listener.outer._ifNotificationShown);
		} else {
			ActivityUtils.runTask(listener.outer._ifNoNotificationShown);
		}
	}
}
