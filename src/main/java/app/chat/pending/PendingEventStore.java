/*
 * Holds the current account's pending chat events in memory, grouped by chat id, and persists them
 * in a disk cache keyed by account. getInstance builds a new store whenever the account id
 * changes, so each account loads its own saved map. Each mutating method changes the map and then
 * calls save, which writes the whole map through the cache. getEvents hands out copies of the
 * lists, while findEvent and updateEventStatus return the stored event objects themselves, which
 * callers may change before saving.
 */
package app.chat.pending;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.office.chat.pending.PendingEvent;
import com.fenlerel.office.chat.pending.PendingEventType;
import com.fenlerel.office.chat.pending.PendingMessageEvent;

import app.chat.ChatHelper;
import app.chat.cache.SerializableDiskCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class PendingEventStore {

    /**
     * getInstance replaces this, rather than clearing it, on an account switch, and it reads and
     * writes it under the class lock.
     */
    public static PendingEventStore instance;

    public String userKey;
    public PendingEventsCache cache;

    /**
     * Maps a chat id to its events in insertion order. removeEvents drops chats left with no
     * events, and getEvents treats a missing key as an empty list.
     */
    public HashMap<Long, ArrayList<PendingEvent>> eventsByChat = new HashMap<>();

    public PendingEventStore(String userKey) {
        this.userKey = userKey;
        cache = new PendingEventsCache(userKey);

        //noinspection unchecked
        eventsByChat = (HashMap<Long, ArrayList<PendingEvent>>) cache.getValue();
        if (eventsByChat == null) {
            eventsByChat = new HashMap<>();
        }
    }

    /**
     * Switching from account A to B drops A's store from memory, while A's events stay on disk
     * under their own cache key. ObjectsCompat.equals also handles a null account id.
     */
    public static synchronized PendingEventStore getInstance() {
        String accountId = ChatHelper.getMyAccountId();
        if (instance == null ||
            !ObjectsCompat.equals(instance.userKey, accountId)) {
            instance = new PendingEventStore(accountId);
        }
        return instance;
    }

    public synchronized void addEvent(long chatId, @NonNull PendingEvent event) {
        ArrayList<PendingEvent> events = eventsByChat.get(chatId);
        if (events == null) {
            events = new ArrayList<>();
            eventsByChat.put(chatId, events);
        }
        events.add(event);
        save();
    }

    /**
     * Not synchronized itself; the callers in this class run it while holding the store lock.
     */
    public final void save() {
        cache.setValue(eventsByChat, true);
    }

    /**
     * Returns the first event whose message id and type both match, or null. It is not
     * synchronized and returns the stored object, so onMessageSent holds the store lock around it.
     */
    @Nullable
    public final PendingEvent findEvent(long chatId, int messageId, PendingEventType type) {
        ArrayList<PendingEvent> events = eventsByChat.get(chatId);
        if (events != null) {
            for (PendingEvent event : events) {
                if (event._messageId == messageId && event._type == type) {
                    return event;
                }
            }
        }
        return null;
    }

    /**
     * Returns a copy of the list, so callers can iterate while other threads add or remove events;
     * the events in the copy are the same objects, not copies.
     */
    @NonNull
    public synchronized ArrayList<PendingEvent> getEvents(long chatId) {
        ArrayList<PendingEvent> events = new ArrayList<>();
        if (eventsByChat.get(chatId) != null) {
            return new ArrayList<>(eventsByChat.get(chatId));
        }
        return events;
    }

    public synchronized void removeEvents(long chatId, Collection<PendingEvent> toDelete) {
        ArrayList<PendingEvent> events = eventsByChat.get(chatId);
        // Saves even if nothing was removed, as the events kept may have changed (their executed
        // flag, their retry counter). A chat left with no events is dropped from the map.
        if (events != null) {
            events.removeAll(toDelete);
            if (events.size() == 0) {
                eventsByChat.remove(chatId);
            }
            save();
        }
    }

    /**
     * Changes the stream status of the send_message event's message in place and saves. Returns
     * that event, or null when there is none, in which case nothing is written.
     */
    @Nullable
    public synchronized PendingMessageEvent updateEventStatus(
        long chatId, int messageId,
        StreamStatus status
    ) {
        PendingMessageEvent oldPendingEvent =
            (PendingMessageEvent) findEvent(chatId, messageId, PendingEventType.send_message);

        if (oldPendingEvent != null) {
            oldPendingEvent.getMessage().setStreamStatus(status);
            save();
        }
        return oldPendingEvent;
    }

    /**
     * Stores the map under one cache name shared by all accounts and one key per account; for
     * example, user key X gives pendingEvents_X.
     */
    public static class PendingEventsCache extends SerializableDiskCache {
        public String userKey;

        public PendingEventsCache(String userKey) {
            this.userKey = userKey;
        }

        @Override
        public String getCacheName() {
            return "pendingEventsCache";
        }

        @Override
        public String getCacheKey() {
            return "pendingEvents_" + userKey;
        }
    }
}
