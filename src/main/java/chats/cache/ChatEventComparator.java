package chats.cache;

import androidx.core.util.ObjectsCompat;

import app.cache.merge.Merger;
import chats.cache.entity.ChatEvent;

/**
 * A difference in any of the eight fields below (all but the ids, chat and account string) makes the new event win; fields not listed are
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

        if (ObjectsCompat.equals(oldEvent.eventId, newEvent.eventId) &&
                ObjectsCompat.equals(oldEvent.eventType, newEvent.eventType) &&
                ObjectsCompat.equals(oldEvent.message, newEvent.message) &&
                ObjectsCompat.equals(oldEvent.accountId, newEvent.accountId) &&
                ObjectsCompat.equals(oldEvent.payload, newEvent.payload) &&
                ObjectsCompat.equals(oldEvent.metadata, newEvent.metadata) &&
                ObjectsCompat.equals(oldEvent.dateRemoved, newEvent.dateRemoved) &&
                ObjectsCompat.equals(oldEvent.date, newEvent.date)) {
            return null;
        }
        else {
            return newValue;
        }
    }
}
