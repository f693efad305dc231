/*
 * Pairs the queued message with the optional ChatBundle that a file send needs. The sender reads
 * the message's event type: a text goes straight to the server, while anything else hands the
 * bundle to a host screen's upload. The message id copied here at construction is the key
 * reconcileEvents looks up among the server's events.
 */
package com.fenlerel.office.chat.pending;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.office.chat.MessageItem;

/**
 * A queued message (text or files), with the local copy shown in the conversation until the
 * server's copy replaces it.
 */
public class PendingMessageEvent extends PendingEvent {
    private static final long serialVersionUID = 1L;

    @NonNull
    private MessageItem message;
    @Nullable
    private final ChatBundle bundle;

    public PendingMessageEvent(long chatId, @NonNull MessageItem message, @Nullable ChatBundle bundle) {
        this(chatId, message, bundle, PendingEventType.send_message);
    }

    public PendingMessageEvent(long chatId, @NonNull MessageItem message, @Nullable ChatBundle bundle,
                               PendingEventType type) {
        // _messageId is copied once here, and setMessage later swaps the message but leaves this
        // id as it was.
        super(chatId, message.getMessageId(), type);
        this.message = message;
        this.bundle = bundle;
    }

    @NonNull
    public MessageItem getMessage() {
        return message;
    }

    public void setMessage(@NonNull MessageItem message) {
        this.message = message;
    }

    @Nullable
    public ChatBundle getBundle() {
        return bundle;
    }

    @Override
    public boolean isCanceled() {
        return message.getStreamStatus() == StreamStatus.canceled;
    }
}
