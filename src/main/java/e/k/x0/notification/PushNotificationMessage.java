/*
 * Reads the title and message text from a push notification's data map, giving null when the map
 * or the key is absent.
 */
package e.k.x0.notification;

import com.fenlerel.monetization.PushNotificationData;

import java.util.Map;

public class PushNotificationMessage {

	public final PushNotificationData notificationData;

	public PushNotificationMessage(PushNotificationData data) {
		this.notificationData = data;
	}

	public String getMessage() {
		Map<String, String> map = notificationData.getData();
		if (map != null)
			return map.get("message");
		return null;
	}

	public String getTitle() {
		Map<String, String> map = notificationData.getData();
		if (map != null)
			return map.get("title");
		return null;
	}
}
