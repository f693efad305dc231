/*
 * Keeps one in-memory message list taken from the store and changed in place, with each change
 * followed by save() writing a copy back. A caller may hold a different instance than the stored
 * one, so flag changes look the stored message up by id and apply to both before saving. Clicks,
 * bar impressions and bar dismissals also send an analytics event keyed by the message's own tag.
 * The synchronized methods share the controller's monitor, so list reads and writes do not
 * interleave.
 */
package com.fenlerel.office.fragment.msgcenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import app.analytics.events.Analytics;
import app.chat.cache.SerializableDiskCache;
import app.logging.Logger2;
import app.msgcenter.MessageCenter;
import messagecenter.popup.DeleteCustomMessagesTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The message center: the stored messages (kept in an encrypted disk cache), what the agitation
 * bar and the message popup may show, and what happens when a message is clicked, shown or
 * dismissed. MessageCenter.createInstance() finds it by name.
 */
public class MessageCenterController extends MessageCenter {

    /** Where a message was opened or shown from. */
    public enum Source {
        /**
         * Sent by name as the event's source parameter, so renaming a constant changes the tracked
         * value.
         */
        MESSAGE_CENTER,
        AGITATION_BAR,
        MESSAGE_POPUP,
        NOTIFICATION
    }

    /**
     * Created lazily by getInstance, which locks the class rather than the instance that the other
     * synchronized methods lock.
     */
    private static MessageCenterController instance;

    public final Store store = new Store();

    public static synchronized MessageCenterController getInstance() {
        if (instance == null) {
            instance = new MessageCenterController();
        }
        return instance;
    }

    /** All messages of the message center, in the order they were added. */
    public static class Store extends SerializableDiskCache {
        @Override
        public String getCacheKey() {
            return "messages";
        }

        @Override
        public String getCacheName() {
            return "message_center";
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized ArrayList<IMessageCenterType> messages() {
        // Anything that is not an ArrayList, including nothing stored yet, is replaced by a new
        // empty list set directly on store.value without saving.
        Serializable value = store.getValue();
        if (!(value instanceof ArrayList)) {
            value = new ArrayList<IMessageCenterType>();
            store.value = value;
        }
        return (ArrayList<IMessageCenterType>) value;
    }

    private synchronized void save() {
        // Writes a copy of the list, not the live list that the methods here keep changing.
        store.setValue(new ArrayList<>(messages()), false);
    }

    /** A copy of the stored messages; read ones only with includeRead. */
    public synchronized List<IMessageCenterType> getAllMessagesPrv(boolean includeRead) {
        ArrayList<IMessageCenterType> result = new ArrayList<>();
        for (IMessageCenterType m : messages()) {
            if (includeRead || !m.isRead()) {
                result.add(m);
            }
        }
        return result;
    }

    /** Unread messages, newest first; the caller picks the bar and popup messages from them. */
    public synchronized List<IMessageCenterType> getAllMessagesForAgitationBarAndPopup() {
        List<IMessageCenterType> result = getAllMessagesPrv(false);
        // The list is kept in insertion order, so reversing gives newest first: stored [A, B, C]
        // with B read returns [C, A].
        java.util.Collections.reverse(result);
        return result;
    }

    public synchronized void addMessage(IMessageCenterType message) {
        ArrayList<IMessageCenterType> list = messages();
        // A message with a known id replaces the old one and moves to the end, so it counts as
        // newest; with a null id nothing matches and it is simply appended.
        IMessageCenterType old = findById(message.getId());
        if (old != null) {
            list.remove(old);
        }
        list.add(message);
        save();
    }

    public synchronized void deleteMessage(IMessageCenterType message) {
        IMessageCenterType stored = findById(message.getId());
        // Removes the stored instance found by id if there is one, else the given object by
        // equals; save runs only if something was removed.
        if (messages().remove(stored != null ? stored : message)) {
            save();
        }
    }

    /**
     * Every caller holds the controller's lock; it returns the first message whose id equals the
     * given one, or null for a null id.
     */
    private IMessageCenterType findById(String id) {
        if (id == null) {
            return null;
        }
        for (IMessageCenterType m : messages()) {
            if (id.equals(m.getId())) {
                return m;
            }
        }
        return null;
    }

    public synchronized BaseMessage getCustomMessageByID(String id) {
        IMessageCenterType m = findById(id);
        // Any message that is not a CustomMessage yields null, as does an unknown id.
        return m instanceof CustomMessage ? (CustomMessage) m : null;
    }

    public synchronized void setMessageAsShownInMessagePopup(IMessageCenterType message, boolean shown) {
        IMessageCenterType stored = findById(message.getId());
        // Flags both the given instance and the stored one when they differ, then saves even if no
        // stored match exists.
        message.setShownInMessagePopup(shown);
        if (stored != null && stored != message) {
            stored.setShownInMessagePopup(shown);
        }
        save();
    }

    public void handleMessageClick(IMessageCenterType message, Activity activity, Runnable onOpened, Source source) {
        handleMessageClick(message, activity, onOpened, source, true);
    }

    /**
     * Opens the message's Intent from the activity; with dismissCurrentMessage the message is
     * marked read by the user.
     */
    public void handleMessageClick(IMessageCenterType message, Activity activity, Runnable onOpened, Source source, boolean dismissCurrentMessage) {
        // The click is tracked and the message marked read before the Intent starts, so both
        // happen even when no activity can handle it.
        track(message, "click", source);
        if (dismissCurrentMessage) {
            markAsRead(message, true);
        }
        Intent intent = message.getOpenIntent();
        if (intent != null && activity != null) {
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // A missing handler is only logged; onOpened still runs below.
                Logger2.log(Log.WARN, "MessageCenter", "no activity for " + intent);
            }
        }
        // Runs whether or not an Intent was started, including when activity is null.
        if (onOpened != null) {
            onOpened.run();
        }
    }

    public void trackMessageShownInAgitationBar(IMessageCenterType message) {
        track(message, "shown", Source.AGITATION_BAR);
    }

    public synchronized void handleMessageDismissAgitationBar(IMessageCenterType message) {
        IMessageCenterType stored = findById(message.getId());
        // Dismissal is kept as a flag; the message stays in the list and keeps its read state.
        message.setClosedInAgitationBar(true);
        if (stored != null && stored != message) {
            stored.setClosedInAgitationBar(true);
        }
        save();
        track(message, "dismissed", Source.AGITATION_BAR);
    }

    public synchronized void markAsRead(IMessageCenterType message, boolean voluntarily) {
        IMessageCenterType stored = findById(message.getId());
        message.markAsRead(voluntarily);
        if (stored != null && stored != message) {
            stored.markAsRead(voluntarily);
        }
        save();
    }

    private void track(IMessageCenterType message, String action, Source source) {
        // The event name is the message's tracking key; action, source name and id go as
        // parameters.
        Analytics.newEvent(message.getTrackTagManagerKey())
                .put("action", action)
                .put("source", source.name())
                .put("id", message.getId())
                .send();
    }

    @Override
    public void setCustomMessageAsRead(String messageID) {
        IMessageCenterType m;
        // Only the lookup is locked; markAsRead takes the lock again itself, and an unknown id
        // does nothing.
        synchronized (this) {
            m = findById(messageID);
        }
        if (m != null) {
            markAsRead(m, false);
        }
    }

    @Override
    public void removeAllNonPushCustomMessages() {
        // Calls the task's run() on the calling thread, passing this controller.
        new DeleteCustomMessagesTask(this).run();
    }
}
