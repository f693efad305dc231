package com.fenlerel.office.chat.pending;

import com.fenlerel.connect.common.files.FileId;

/**
 * A queued change to a message already sent: remove it, remove its file, cancel its upload or mark
 * its upload failed. timestamp is the event id the change applies to (ChatHelper.updateStatus
 * passes it as the time).
 */
public class PendingStatusEvent extends PendingEvent {
    private static final long serialVersionUID = 1L;

    private final FileId fileId;
    private final long timestamp;

    public PendingStatusEvent(long chatId, int messageId, PendingEventType type, FileId fileId,
                              long timestamp, int retryCounter) {
        super(chatId, messageId, type);
        this.fileId = fileId;
        this.timestamp = timestamp;
        this._retryCounter = retryCounter;
    }

    public FileId getFileId() {
        return fileId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
