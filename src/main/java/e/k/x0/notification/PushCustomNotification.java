/*
 * Feeds a push message into the custom notification pipeline. The constructor reports receipt to
 * analytics and onNotification reports display, both tagged with the message's tracking ID, ID and
 * topic. postInit decides from the payload's tag whether cross-promo is enabled. It then passes
 * onValue either a one-message result built from the payload or an empty result marked notValid,
 * so the parent class handles it like a fetched message list.
 */
package e.k.x0.notification;

import android.app.Notification;

import com.fenlerel.apps.MsAppsClient;
import com.fenlerel.monetization.PushNotificationData;
import com.fenlerel.office.fragment.msgcenter.CustomMessage;
import com.fenlerel.office.monetization.CustomNotification;

import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.logging.Logger2;
import app.anon.PushNotificationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushCustomNotification extends CustomNotification {

	public final PushNotificationData pushData;

	public PushCustomNotification(PushNotificationData data) {
		this.pushData = data;

		FirebaseEvent e = Analytics.newEvent("monetization_push_message_received");
		e.putParam("trackingID", data.getData().get(CustomMessage.TRACKING_ID_TAG));
		// delay is reported in minutes
		e.putParam("timeDelay", String.valueOf(data.getTimeDelay() / 60000L));
		e.putParam("message", data.getID());
		e.putParam("topic", data.getTopic());
		e.putParam("group", "crosspromo");
		e.send();
	}

	@Override
	public void onNotification(Notification notification, CustomMessage message) {
		super.onNotification(notification, message);

		FirebaseEvent e = Analytics.newEvent("android_notification_displayed");
		e.putParam("trackingID", pushData.getData().get(CustomMessage.TRACKING_ID_TAG));
		e.putParam("message", pushData.getID());
		e.putParam("topic", pushData.getTopic());
		e.send();
	}

	@Override
	public void postInit() {
		// This first value only reaches the debug log; the next line overwrites it.
		_enabled = true;
		if (DEBUG_NOTIFICATION)
			Logger2.log(3, "CustomNotification", new StringBuilder("_enabled: ").append(_enabled).toString());

		_enabled = PushNotificationManager.isCrossPromoEnabled(pushData.getData().get("tag"));
		if (_enabled) {
			MsAppsClient.CustomMsg msg = new MsAppsClient.CustomMsg();
			List<MsAppsClient.CustomMsg> list = new ArrayList<>();

			Map<String, MsAppsClient.CustomMsgItem> map = new HashMap<>();
			MsAppsClient.CustomMsgItem item = new MsAppsClient.CustomMsgItem();
			// A copy of the push data plus a marker, shared by the item and by the message.
			HashMap<String, String> payload = new HashMap<>();
			payload.putAll(pushData.getData());
			payload.put("receivedFromPushNotification", String.valueOf(true));

			// The payload becomes a single English item whose title and content come from its
			// title and message keys.
			item.setLang("en");
			item.setPayload(payload);
			item.setTitle(payload.get("title"));
			item.setContent(payload.get("message"));
			map.put("en", item);

			msg.setItems(map);
			msg.setPayload(payload);
			msg.setId(pushData.getID());
			list.add(msg);

			MsAppsClient.Result<List<MsAppsClient.CustomMsg>> result = new MsAppsClient.Result<>(list);
			onValue(result);
		} else {
			// The empty result still goes through onValue, so the parent gets a result on both
			// paths.
			MsAppsClient.Result<List<MsAppsClient.CustomMsg>> result = new MsAppsClient.Result<>(new ArrayList<>(), "notValid");
			onValue(result);
		}
	}
}
