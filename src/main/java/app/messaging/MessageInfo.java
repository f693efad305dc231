package app.messaging;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.helpers.AppHelpers;

/**
 * Wraps a RemoteMessage and reads its id and sent time from the bundle held in its L field.
 */
public class MessageInfo {
    public final RemoteMessage remoteMessage;

    public MessageInfo(RemoteMessage remoteMessage) {
        this.remoteMessage = remoteMessage;
    }

    public Map<String, String> getData() {
        return remoteMessage.getData();
    }

    /**
     * The sent time may be stored as a Long or as a String. Any other type gives 0, and so does an
     * unparsable string.
     */
    public long getSentTime() {
        RemoteMessage message = remoteMessage;
        Bundle bundle = message.L;
        Object rawTime = bundle.get("google.sent_time");
        long result = 0;
        if (rawTime instanceof Long) {
            result = (long) rawTime;
        } else if (rawTime instanceof String) {
            try {
                result = Long.parseLong((String) rawTime);
            } catch (NumberFormatException e) {
                String str = String.valueOf(rawTime);
                // The builder is sized as the value length plus 19, which is the length of
                // "Invalid sent time: ".
                AppHelpers.appendTwoAndLogWarning(
                        new StringBuilder(str.length() + 19),
                        "Invalid sent time: ",
                        str,
                        "FirebaseMessaging");
            }
        }
        return result;
    }

    /**
     * Prefers "google.message_id" and falls back to "message_id". Returns null when neither key is
     * set.
     */
    public String getMessageId() {
        RemoteMessage message = remoteMessage;
        Bundle bundle = message.L;
        String messageId = bundle.getString("google.message_id");
        if (messageId == null) {
            messageId = message.L.getString("message_id");
        }
        return messageId;
    }
}
