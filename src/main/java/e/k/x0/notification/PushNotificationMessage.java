package e.k.x0.notification;

import com.fenlerel.monetization.PushNotificationData;

import java.util.Map;

public class PushNotificationMessage {

	public final PushNotificationData data;

	public PushNotificationMessage(PushNotificationData data) {
		this.data = data;
	}

	/**
	 * Both getters return null when the push has no data map or the key is absent.
	 */
	public String getMessage() {
		Map<String, String> map = data.getData();
		if (map != null)
			return map.get("message");
		return null;
	}

	public String getTitle() {
		Map<String, String> map = data.getData();
		if (map != null)
			return map.get("title");
		return null;
	}
}
