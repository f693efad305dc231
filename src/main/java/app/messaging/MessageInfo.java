package app.messaging;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Wraps a RemoteMessage and reads its id and sent time from it.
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
        return remoteMessage.getSentTime();
    }

    /**
     * Prefers "google.message_id" and falls back to "message_id". Returns null when neither key is
     * set.
     */
    public String getMessageId() {
        return remoteMessage.getMessageId();
    }
}
