package com.fenlerel.office.chat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.GroupProfile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chat.cache.ChatMessagesCache;

/**
 * One chat as kept on the device: its group profile and the messages loaded so far, stored per
 * chat in ChatMessagesCache. Callers serialize access per chat id through ChatMessages.busyChatIds;
 * changes made with setMessages/setGroupProfile are written by refresh().
 */
public class Conversation implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final Comparator<MessageItem> BY_TIME = new Comparator<MessageItem>() {
        @Override
        public int compare(MessageItem a, MessageItem b) {
            return Long.compare(a.getTimestamp(), b.getTimestamp());
        }
    };

    private final long chatId;
    @Nullable
    private GroupProfile group;
    @NonNull
    private ArrayList<MessageItem> messages = new ArrayList<>();
    private transient boolean pendingChanges;

    public Conversation(long chatId) {
        this.chatId = chatId;
    }

    /**
     * The stored conversation of the chat, or a new empty one.
     */
    @NonNull
    public static Conversation get(long chatId) {
        Serializable value = new ChatMessagesCache(chatId).getValue();
        if (value instanceof Conversation) {
            return (Conversation) value;
        }
        return new Conversation(chatId);
    }

    /**
     * As get, but always with a group: a chat never seen before gets a group carrying only its id.
     */
    @NonNull
    public static Conversation fromId(long chatId) {
        Conversation conversation = get(chatId);
        if (conversation.group == null) {
            GroupProfile profile = new GroupProfile();
            profile.setId(chatId);
            conversation.group = profile;
        }
        return conversation;
    }

    public long getChatId() {
        return chatId;
    }

    @Nullable
    public synchronized GroupProfile getGroup() {
        return group;
    }

    @Nullable
    public GroupProfile getGroupProfile() {
        return getGroup();
    }

    @Nullable
    public GroupProfile getProfile() {
        return getGroup();
    }

    public synchronized void setGroupProfile(@Nullable GroupProfile group) {
        this.group = group;
        pendingChanges = true;
    }

    @NonNull
    public synchronized List<AccountProfile> getMembers() {
        if (group == null || group.getMembers() == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(group.getMembers());
    }

    @NonNull
    public synchronized List<MessageItem> getMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized void setMessages(@NonNull List<MessageItem> messages) {
        this.messages = new ArrayList<>(messages);
        Collections.sort(this.messages, BY_TIME);
        pendingChanges = true;
    }

    /**
     * Adds loaded messages; a message whose row id is already present replaces the stored one.
     * The list stays ordered by time.
     */
    public synchronized void addMessages(@NonNull List<MessageItem> loaded) {
        Map<Long, Integer> index = new HashMap<>();
        for (int i = 0; i < messages.size(); i++) {
            index.put(messages.get(i).getItemId(), i);
        }
        for (MessageItem item : loaded) {
            Integer at = index.get(item.getItemId());
            if (at != null) {
                messages.set(at, item);
            } else {
                index.put(item.getItemId(), messages.size());
                messages.add(item);
            }
        }
        Collections.sort(messages, BY_TIME);
        pendingChanges = true;
    }

    public synchronized boolean hasPendingChanges() {
        return pendingChanges;
    }

    /**
     * Writes the conversation to its cache file now.
     */
    public void save() {
        synchronized (this) {
            pendingChanges = false;
        }
        new ChatMessagesCache(chatId).setValue(this, true);
    }

    /**
     * Writes pending changes, if any.
     */
    public void refresh() {
        if (hasPendingChanges()) {
            save();
        }
    }
}
