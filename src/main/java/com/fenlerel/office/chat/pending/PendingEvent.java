package com.fenlerel.office.chat.pending;

import com.fenlerel.connect.common.beans.GroupProfile;

import java.io.Serializable;

import app.chat.UploadListener;
import app.login.ApiCallback;

/**
 * A chat action queued on the device until the server has it, kept per chat in PendingEventStore
 * and run by PendingEventsIntentService with retries. The callbacks live only in memory.
 */
public abstract class PendingEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    public long _groupId;
    public int _messageId;
    public PendingEventType _type;
    public boolean _isDone;
    public boolean _isExecuted;
    public int _retryCounter;
    public long _lastUploadAttemptTimestamp;
    public transient ApiCallback<GroupProfile> callback;
    public transient UploadListener uploadListener;

    protected PendingEvent(long groupId, int messageId, PendingEventType type) {
        this._groupId = groupId;
        this._messageId = messageId;
        this._type = type;
    }

    /**
     * True when the user canceled what this event would send.
     */
    public boolean isCanceled() {
        return false;
    }

    /**
     * The earliest time of the next try: the delay doubles with each retry, so the first retry
     * waits retryDelay, the second twice that, and so on.
     */
    public static long nextAttemptTime(long lastAttempt, int retryCounter, long retryDelay) {
        int shift = Math.max(0, Math.min(retryCounter - 1, 16));
        return lastAttempt + (retryDelay << shift);
    }
}
