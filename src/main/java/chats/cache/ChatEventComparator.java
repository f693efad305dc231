package chats.cache;

import androidx.core.util.ObjectsCompat;

import app.cache.merge.Merger;
import chats.cache.entity.ChatEvent;

/**
 * A difference in any of the eight fields below makes the new event win; fields not listed are
 * ignored.
 */
public class ChatEventComparator implements Merger {

    public ChatEventComparator(ChatsDataStore dataStore) {

    }

    // Returns null when the compared fields are unchanged, otherwise the new value.
    @Override
    public Object merge(Object oldValue, Object newValue) {
        // Both values must be non-null ChatEvent instances, or the cast or field reads throw.
        ChatEvent oldEvent = (ChatEvent) oldValue;
        ChatEvent newEvent = (ChatEvent) newValue;

        if (ObjectsCompat.equals(oldEvent.eventNumber, newEvent.eventNumber) &&
                ObjectsCompat.equals(oldEvent.type, newEvent.type) &&
                ObjectsCompat.equals(oldEvent.content, newEvent.content) &&
                ObjectsCompat.equals(oldEvent.senderId, newEvent.senderId) &&
                ObjectsCompat.equals(oldEvent.payload, newEvent.payload) &&
                ObjectsCompat.equals(oldEvent.metadata, newEvent.metadata) &&
                ObjectsCompat.equals(oldEvent.status, newEvent.status) &&
                ObjectsCompat.equals(oldEvent.date, newEvent.date)) {
            return null;
        }
        else {
            return newValue;
        }
    }
}
