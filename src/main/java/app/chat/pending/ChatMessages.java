/*
 * Keeps a queue of pending chat events per chat, and keeps it in step with the UI and with
 * messages loaded from the server. New outgoing messages and other actions are wrapped in pending
 * events and added to the shared PendingEventStore under their chat id. Local broadcasts announce
 * new pending messages, completed sends and status changes to receivers built from
 * createPendingFilter. Send results and status updates find the matching send_message event by
 * chat id and message id, change it and save the store. reconcilePending merges a freshly loaded
 * message list with the store, restoring unsynced pending messages and deleting finished events,
 * while busyChatIds keeps refresh and open calls for the same chat id from overlapping.
 */
package app.chat.pending;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.GroupEventType;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.login.ILogin;
import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.office.chat.Conversation;
import com.fenlerel.office.chat.MessageItem;
import com.fenlerel.office.chat.pending.PendingEvent;
import com.fenlerel.office.chat.pending.PendingEventType;
import com.fenlerel.office.chat.pending.PendingMessageEvent;
import com.fenlerel.office.chat.pending.PendingStatusEvent;

import app.login.ApiCallback;
import app.core2.BaseApplication;
import app.chat.ChatHelper;
import app.chat.UploadListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatMessages {
    /**
     * Ids of chats currently inside runSerialized or openConversation. The set is also the monitor
     * that waiting threads block on, so every read or write of it holds its lock.
     */
    public static final HashSet<Long> busyChatIds = new HashSet<>();

    /**
     * Blocks until no other caller holds this chat's id, then claims it and refreshes the
     * conversation outside the lock, so work on other chats is not held up. Does nothing when the
     * conversation or its group is null.
     */
    public static void runSerialized(@Nullable Conversation conversation) {
        if (conversation != null && conversation.getGroup() != null) {
            synchronized (busyChatIds) {
                // This is a loop rather than a single wait because notifyAll wakes waiters for
                // every chat id, and another thread may claim this id again before this one gets
                // the lock back.
                while (busyChatIds.contains(conversation.getGroup().getId())) {
                    try {
                        // An interrupt is only logged, and the loop goes on waiting until the id
                        // is free.
                        busyChatIds.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                busyChatIds.add(conversation.getGroup().getId());
            }

            try {
                conversation.refresh();
            } finally {
                synchronized (busyChatIds) {
                    busyChatIds.remove(conversation.getGroup().getId());
                    // notifyAll rather than notify, because waiters may be blocked on different
                    // chat ids and a single wakeup could reach one whose id is still busy.
                    busyChatIds.notifyAll();
                }
            }
        }
    }

    /**
     * Covers the two actions this class broadcasts, new_pending_message and sent, and also
     * remove_file, chat_update and user_info_update, which this class does not send, so a single
     * receiver can follow all of them.
     */
    public static IntentFilter createPendingFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenlerel.new_pending_message");
        filter.addAction("com.fenlerel.sent");
        filter.addAction("com.fenlerel.remove_file");
        filter.addAction("com.fenlerel.chat_update");
        filter.addAction("com.fenlerel.user_info_update");
        return filter;
    }

    /**
     * Queues a pending event that has no text and no sender, under an explicit pending type, and
     * broadcasts nothing, unlike sendPendingMessage. When chatId is not a Long, nothing is stored,
     * and callback and uploadListener are dropped.
     */
    public static void addPendingEvent(Serializable chatId, GroupEventType eventType, ChatBundle chatBundle,
                                       ApiCallback<GroupProfile> callback, UploadListener uploadListener, PendingEventType pendingEventType) {
        MessageItem.Builder builder = new MessageItem.Builder();
        builder.timestamp = System.currentTimeMillis();
        builder.remoteId = -1l;
        builder.eventType = eventType;
        builder.isPending = true;
        MessageItem item = builder.build();
        if (chatId instanceof Long) {
            // The bundle metadata is built from the new item's message id before the event is
            // queued, which ties the bundle to this item.
            chatBundle.setMetadata(ChatHelper.messageMetadata(item.getMessageId()));
            PendingMessageEvent event = new PendingMessageEvent((Long) chatId, item, chatBundle, pendingEventType);
            event.callback = callback;
            event.uploadListener = uploadListener;
            PendingEventStore.getInstance().addEvent((Long) chatId, event);
        }
    }

    /**
     * Works like addPendingEvent, but the item carries the text and the logged-in user as sender.
     * The event uses the constructor without an explicit pending type, and it is broadcast as
     * new_pending_message once it is stored.
     */
    public static void sendPendingMessage(Serializable chatId, String message, GroupEventType eventType, ChatBundle chatBundle,
                                          ApiCallback<GroupProfile> callback, UploadListener uploadListener) {
        MessageItem.Builder builder = new MessageItem.Builder();
        builder.text = message;
        builder.timestamp = System.currentTimeMillis();
        builder.remoteId = -1l;
        builder.eventType = eventType;
        builder.isPending = true;

        MessageItem item = builder.build();
        if (chatId instanceof Long) {
            // The sender profile is filled from the current login, so the item has a sender before
            // any server reply arrives.
            ILogin login = BaseApplication.getLoginService();
            AccountProfile profile = new AccountProfile();
            profile.setId(login.getUserId());
            profile.setName(login.getName());
            item.setSender(profile);

            chatBundle.setMetadata(ChatHelper.messageMetadata(item.getMessageId()));
            PendingMessageEvent event = new PendingMessageEvent((Long) chatId, item, chatBundle);
            event.callback = callback;
            event.uploadListener = uploadListener;
            PendingEventStore.getInstance().addEvent((Long) chatId, event);

            //send the new pending message "out"
            Intent intent = new Intent("com.fenlerel.new_pending_message")
                    .putExtra("com.fenlerel.chat_id", (Serializable) chatId)
                    .putExtra("com.fenlerel.message", item);
            // The broadcast goes out only after addEvent, so a receiver that reads the store on
            // this action already finds the event.
            BroadcastHelper.broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Uses the same per-chat exclusion as runSerialized, wrapped around Conversation.fromId. The
     * id is released in finally, after the return value is computed, whether fromId returns or
     * throws.
     */
    @NonNull
    public static Conversation openConversation(long chatId) {
        synchronized (busyChatIds) {
            while (busyChatIds.contains(chatId)) {
                try {
                    busyChatIds.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            busyChatIds.add(chatId);
        }

        try {
            return Conversation.fromId(chatId);
        } finally {
            synchronized (busyChatIds) {
                busyChatIds.remove(chatId);
                busyChatIds.notifyAll();
            }
        }
    }

    /**
     * Returns the cancel flag of the first send_message event with this message id, not just
     * whether such an event exists, and returns false when none matches. It iterates over a copy
     * from getEvents, so other threads can change the store during the loop.
     */
    public static boolean hasPendingSend(long chatId, int messageId) {
        for (PendingEvent event : PendingEventStore.getInstance().getEvents(chatId)) {
            if (event._messageId == messageId &&
                event._type == PendingEventType.send_message) {
                return event.isCanceled();
            }
        }
        return false;
    }

    /**
     * Returns true as soon as any remove_event for this message id is queued in the chat, whether
     * it is done or not.
     */
    public static boolean hasPendingRemove(long chatId, int messageId) {
        for (PendingEvent event : PendingEventStore.getInstance().getEvents(chatId)) {
            if (event._messageId == messageId &&
                event._type == PendingEventType.remove_event) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every download_file event whose bundle URI equals filePath. Only the events stored
     * under chat id 1 are searched.
     */
    public static void cancelDownloads(@NonNull Uri filePath) {
        ArrayList<PendingEvent> events = PendingEventStore.getInstance().getEvents(1);
        ArrayList<PendingEvent> toCancel = new ArrayList<>();

        for (PendingEvent event : events) {
            if (event instanceof PendingMessageEvent &&
                event._type == PendingEventType.download_file &&
                filePath.equals(((PendingMessageEvent) event).getBundle().getUri())) {
                toCancel.add(event);
            }
        }

        // Skipped when nothing matched, because removeEvents writes to disk even when it removes
        // nothing.
        if (!toCancel.isEmpty()) {
            PendingEventStore.getInstance().removeEvents(1, toCancel);
        }
    }

    /**
     * Removes the upload_file events under chat id 1 whose bundle path text equals
     * filePath.toString(). When except is given, an event whose bundle URI equals except is kept,
     * so the path match uses a string while the exclusion compares whole Uri objects.
     */
    public static void cancelUploads(@NonNull Uri filePath, @Nullable Uri except) {
        ArrayList<PendingEvent> events = PendingEventStore.getInstance().getEvents(1);
        ArrayList<PendingEvent> toCancel = new ArrayList<>();
        String filePathStr = filePath.toString();

        for (PendingEvent event : events) {
            if (event instanceof PendingMessageEvent && event._type == PendingEventType.upload_file) {
                PendingMessageEvent messageEvent = (PendingMessageEvent) event;
                if (filePathStr.equals(messageEvent.getBundle().getPath()) &&
                    (except == null || !except.equals(messageEvent.getBundle().getUri()))) {
                    toCancel.add(event);
                }
            }
        }

        if (!toCancel.isEmpty()) {
            PendingEventStore.getInstance().removeEvents(1, toCancel);
        }
    }

    /**
     * Applies queued local state to the server's copy before storing it. A file message whose send
     * event is canceled gets stream status canceled, and a plain message with a queued removal is
     * marked removed. The matching send_message event then takes this message and is flagged done,
     * which lets reconcilePending delete it later.
     */
    public static void onMessageSent(long chatId, @NonNull MessageItem message) {
        if (GroupEventType.containsAddedFiles(message.getEventType())) {
            if (hasPendingSend(chatId, message.getMessageId())) {
                message.setStreamStatus(StreamStatus.canceled);
            }
        } else if (GroupEventType.message == message.getEventType() && hasPendingRemove(chatId, message.getMessageId())) {
            message.setRemoved(true);
        }

        PendingEventStore store = PendingEventStore.getInstance();
        // The store's monitor is held so that find, update and save run without another
        // synchronized store method slipping in between.
        synchronized (store) {
            PendingMessageEvent oldPendingEvent =
                (PendingMessageEvent) store.findEvent(chatId, message.getMessageId(), PendingEventType.send_message);
            if (oldPendingEvent != null) {
                oldPendingEvent.setMessage(message);
                oldPendingEvent._isDone = true;
                store.save();
            }
        }

        //send broadcast that a message was sent regardless of the previous check
        Intent intent = new Intent("com.fenlerel.sent")
            .putExtra("com.fenlerel.chat_id", chatId)
            .putExtra("com.fenlerel.message", message);
        BroadcastHelper.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sets the stored send event's message to failed and saves the store. A sent broadcast with
     * status_update set to true goes out only if such an event exists, and it carries the stored
     * message rather than a server copy.
     */
    public static void markFailed(long chatId, int messageId) {
        PendingMessageEvent oldPendingEvent =
            PendingEventStore.getInstance().updateEventStatus(chatId, messageId, StreamStatus.failed);

        if (oldPendingEvent != null) {
            Intent intent = new Intent("com.fenlerel.sent")
                .putExtra("com.fenlerel.chat_id", Long.valueOf(chatId))
                .putExtra("com.fenlerel.message", oldPendingEvent.getMessage())
                .putExtra("com.fenlerel.status_update", true);
            BroadcastHelper.broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Returns true only when a send event exists, the status is canceled or failed, and fileId is
     * non-null; in that case a cancel_upload or mark_failed status event is queued as well. For
     * example, status canceled with a null fileId broadcasts the change but queues nothing and
     * returns false.
     */
    public static boolean updateStatus(
        long chatId, int messageId,
        StreamStatus status, FileId fileId, long time
    ) {

        PendingMessageEvent oldPendingEvent =
            PendingEventStore.getInstance().updateEventStatus(chatId, messageId, status);

        //broadcast the status change
        if (oldPendingEvent != null) {
            Intent intent = new Intent("com.fenlerel.sent")
                .putExtra("com.fenlerel.chat_id", Long.valueOf(chatId))
                .putExtra("com.fenlerel.message", oldPendingEvent.getMessage())
                .putExtra("com.fenlerel.status_update", true);
            BroadcastHelper.broadcastManager.sendBroadcast(intent);

            if (status == StreamStatus.canceled) {
                if (fileId != null) {
                    PendingEventStore.getInstance().addEvent(
                        chatId,
                        new PendingStatusEvent(chatId, messageId, PendingEventType.cancel_upload, fileId, time, 0));
                    return true;
                }
            } else if (status == StreamStatus.failed) {
                if (fileId != null) {
                    PendingEventStore.getInstance().addEvent(
                        chatId,
                        new PendingStatusEvent(chatId, messageId, PendingEventType.mark_failed, fileId, time, 0));
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Makes two passes over a copy of the chat's events around one pass over messages. The first
     * pass collects the ids of failed and canceled sends, the ids with queued removals, and the
     * file ids with queued file removals. The middle pass applies these to the server items, and
     * the last pass puts unsynced pending sends back into messages and picks finished events to
     * delete.
     */
    public static void reconcilePending(long chatId, @NonNull List<MessageItem> messages, boolean deletePendingRemoval) {
        PendingEventType REMOVE_FILE = PendingEventType.remove_file;
        PendingEventType REMOVE_EVENT = PendingEventType.remove_event;
        PendingEventType SEND_MESSAGE = PendingEventType.send_message;

        ArrayList<PendingEvent> pendingEvents = PendingEventStore.getInstance().getEvents(chatId);

        // Filled before canceled items are dropped from messages, so a canceled id that the server
        // returned still counts as synced.
        Set<Integer> serverMessages = new HashSet<>();
        Set<Integer> failedMessages = new HashSet<>();
        Set<Integer> canceledMessages = new HashSet<>();
        Set<Integer> removedMessages = new HashSet<>();
        // These hold file ids and are searched with contains, so lookups compare with equals and
        // take time that grows with the number of queued file removals.
        List<Object> removedFromServer = new ArrayList<>();
        List<Object> removedNotFailed = new ArrayList<>();
        for (PendingEvent event : pendingEvents) {
            if (event._type == SEND_MESSAGE) {
                PendingMessageEvent msg = (PendingMessageEvent) event;
                if (msg.getMessage().getStreamStatus() == StreamStatus.failed) {
                    failedMessages.add(msg._messageId);
                } else if (msg.getMessage().getStreamStatus() == StreamStatus.canceled) {
                    canceledMessages.add(msg._messageId);
                }
            } else if (event._type == REMOVE_EVENT) {
                removedMessages.add(event._messageId);
            } else if (event._type == REMOVE_FILE) {
                removedFromServer.add(((PendingStatusEvent) event).getFileId());
            }
        }

        Set<MessageItem> toRemove = new HashSet<>();
        for (MessageItem item : messages) {
            int id = item.getMessageId();
            serverMessages.add(id);
            if (failedMessages.contains(id)) {
                item.setStreamStatus(StreamStatus.failed);
            }
            if (canceledMessages.contains(id)) {
                toRemove.add(item);
            }
            // A removal is applied once, and its id then leaves removedMessages. An id that stays
            // in the set and is also in serverMessages is one the server had already marked
            // removed, which later lets the done removal event be deleted.
            if (removedMessages.contains(id) && !item.isRemoved()) {
                item.setRemoved(true);
                removedMessages.remove(id);
            }
            // If the server copy already shows the file removed, its file id goes to
            // removedNotFailed, which later lets the done remove_file event be deleted; otherwise
            // the removal is applied locally.
            if (removedFromServer.contains(item.getFileId())) {
                if (!item.isRemoved()) {
                    item.setRemoved(true);
                } else {
                    removedNotFailed.add(item.getFileId());
                }
            }
        }

        // Canceled items are removed after the loop, since removing them while iterating messages
        // would throw ConcurrentModificationException.
        messages.removeAll(toRemove);

        Set<PendingEvent> toDelete = new HashSet<>();
        //calculate the time on last message from the server
        long minTime = 0;
        // Taking the larger of the first and last timestamps works for either sort order. For
        // example, 100 at index 0 and 500 at the end give minTime 500 and maxTime 100. An empty
        // list leaves both at 0, so for non-negative timestamps the time checks below delete
        // nothing.
        if (messages.size() > 0) {
            long first = messages.get(0).getTimestamp();
            long second = messages.get(messages.size() - 1).getTimestamp();
            minTime = Math.max(first, second);
        }
        //calculate the time on first message from the server
        long maxTime = 0;
        if (messages.size() > 0) {
            long first = messages.get(0).getTimestamp();
            long second = messages.get(messages.size() - 1).getTimestamp();
            maxTime = Math.min(first, second);
        }
        for (PendingEvent event : pendingEvents) {
            if (event._type == SEND_MESSAGE) {
                //first check if the item was not added by sync
                if (serverMessages.contains(event._messageId)) {
                    toDelete.add(event);
                } else {
                    // Deleting this event does not stop the re-add below, so both can happen in
                    // the same call.
                    if (event._isDone) {
                        PendingMessageEvent msg = (PendingMessageEvent) event;
                        if (msg.getMessage().getTimestamp() < minTime) {
                            toDelete.add(event);
                        }
                    }
                    if (!canceledMessages.contains(event._messageId)) {
                        //re-add pending message if not sync-ed
                        PendingMessageEvent msg = (PendingMessageEvent) event;
                        // Each item is inserted at index 0, so when several sends are unsynced,
                        // the last one in store order ends up first.
                        messages.add(0, msg.getMessage());
                    } //else don't re-add canceled messages
                }
            } else if (event._type == REMOVE_EVENT) {
                //done removals that are sync-ed or older than the loaded messages are deleted
                if (event._isDone && (serverMessages.contains(event._messageId) && removedMessages.contains(event._messageId)
                        || ((PendingStatusEvent) event).getTimestamp() < maxTime)) {
                    toDelete.add(event);
                }
            } else if (event._type == REMOVE_FILE) {
                // Done file removals are deleted once the server copy shows the file removed or
                // the event is older than maxTime.
                if (event._isDone) {
                    PendingStatusEvent removeFileEvent = (PendingStatusEvent) event;
                    if (removedNotFailed.contains(removeFileEvent.getFileId())) {
                        toDelete.add(event);
                    } else if (removeFileEvent.getTimestamp() < maxTime) {
                        toDelete.add(event);
                    }
                }
            }
        }

        // When deletePendingRemoval is false, messages are still merged but the store is left
        // unchanged.
        if (deletePendingRemoval && toDelete.size() > 0) {
            //remove done events
            PendingEventStore.getInstance().removeEvents(chatId, toDelete);
        }
    }
}
