package com.fenlerel.office.chat;

import android.content.Context;
import android.text.format.DateUtils;

import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.GroupEventType;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileInfo;
import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.filemano.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * One row of a conversation: a text message, a file sent to the chat, or a chat event (people
 * added or removed, name or picture changed). Items still queued locally are pending and carry
 * the local message id that the server echoes back in the event's metadata.
 */
public class MessageItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String text;
    private long timestamp;
    private AccountProfile sender;
    private List<AccountProfile> accounts;
    private long eventId;
    private long remoteId;
    private int messageId;
    private GroupEventType type;
    private FileId attachment;
    private StreamStatus streamStatus;
    private boolean removed;
    private boolean pending;
    private boolean hidden;
    private int progress = -1;

    /**
     * A file row, as found by a search of the chat's files.
     */
    public MessageItem(String name, long time, AccountProfile addedBy, long id, FileInfo file,
                       boolean removed, GroupEventType type) {
        this.text = name;
        this.timestamp = time;
        this.sender = addedBy;
        this.eventId = id;
        this.remoteId = id;
        this.attachment = file;
        this.removed = removed;
        this.type = type;
    }

    private MessageItem() {
    }

    public static class Builder {
        public String text;
        public String name;
        public long timestamp;
        public long remoteId;
        public long eventId;
        public GroupEventType eventType;
        public GroupEventType type;
        public boolean isPending;
        public boolean removed;
        public AccountProfile account;
        public AccountProfile addedBy;
        public List<AccountProfile> accounts;
        public FileId file;
        public StreamStatus status;
        public Integer messageId;

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder date(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder account(AccountProfile account) {
            this.account = account;
            return this;
        }

        public Builder accounts(List<AccountProfile> accounts) {
            this.accounts = accounts;
            return this;
        }

        public Builder eventId(long eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder eventType(GroupEventType eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder removed(boolean removed) {
            this.removed = removed;
            return this;
        }

        public Builder file(FileId file) {
            this.file = file;
            return this;
        }

        public Builder status(StreamStatus status) {
            this.status = status;
            return this;
        }

        public Builder messageId(int messageId) {
            this.messageId = messageId;
            return this;
        }

        /**
         * A pending item without a message id gets a new random one, so the server's copy of the
         * event can be matched to it later.
         */
        public MessageItem build() {
            MessageItem item = new MessageItem();
            item.text = text != null ? text : name;
            item.timestamp = timestamp;
            item.sender = account != null ? account : addedBy;
            item.accounts = accounts;
            item.eventId = eventId;
            item.remoteId = remoteId != 0 ? remoteId : eventId;
            item.type = eventType != null ? eventType : type;
            item.pending = isPending;
            item.removed = removed;
            item.attachment = file;
            item.streamStatus = status;
            if (messageId != null) {
                item.messageId = messageId;
            } else if (isPending) {
                item.messageId = UUID.randomUUID().hashCode() & Integer.MAX_VALUE;
            }
            return item;
        }
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public long getRemoteId() {
        return remoteId;
    }

    /**
     * A stable id for list rows: for an item with a local message id (a pending item, and the
     * server's copy of it, which echoes that id) a negative id made from it, so the sent copy
     * takes its pending row; else the server event id.
     */
    public long getItemId() {
        if (messageId != 0 || eventId <= 0) {
            return -1L - (messageId & 0xffffffffL);
        }
        return eventId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public GroupEventType getType() {
        return type;
    }

    public GroupEventType getEventType() {
        return type;
    }

    public AccountProfile getSender() {
        return sender;
    }

    public AccountProfile getAccount() {
        return sender;
    }

    public void setSender(AccountProfile sender) {
        this.sender = sender;
    }

    public List<AccountProfile> getAccounts() {
        return accounts;
    }

    public FileId getAttachment() {
        return attachment;
    }

    public void setAttachment(FileId attachment) {
        this.attachment = attachment;
    }

    public FileId getFileId() {
        return attachment;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public StreamStatus getStreamStatus() {
        return streamStatus;
    }

    public void setStreamStatus(StreamStatus streamStatus) {
        this.streamStatus = streamStatus;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isUploading() {
        return streamStatus == StreamStatus.uploading;
    }

    public boolean isFailed() {
        return streamStatus == StreamStatus.failed;
    }

    public boolean isCanceled() {
        return streamStatus == StreamStatus.canceled;
    }

    /**
     * Upload progress in percent; -1 while unknown.
     */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * The status line under the item: failed, uploading, sending, or waiting for a network the
     * settings allow (strictNetwork: such a network is there); 0 for none.
     */
    public int getStatusRes(boolean strictNetwork) {
        if (isFailed()) {
            return R.string.chat_message_status_failed;
        }
        if (isUploading()) {
            return strictNetwork ? R.string.chat_message_status_uploading : R.string.chat_message_status_waiting_network;
        }
        if (pending) {
            return strictNetwork ? R.string.chat_message_status_sending : R.string.chat_message_status_waiting_network;
        }
        return 0;
    }

    public static String formatTime(Context context, Date date) {
        return android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * Today's dates show the time, dates of this year the day and month, older dates the full
     * date. A null date gives "".
     */
    public static String formatDate(Context context, Date date) {
        if (date == null) {
            return "";
        }
        if (DateUtils.isToday(date.getTime())) {
            return formatTime(context, date);
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return DateUtils.formatDateTime(context, date.getTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
        }
        return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }
}
