package com.fenlerel.office.chat.cache.room.model;

/**
 * Type of a cached chat event, stored in `events.event_type` as its code. The codes follow the
 * server's GroupEventType order from 1 (ChatCacheManager maps ordinal n to n + 1); unknown is 11.
 */
public enum EventType {
    accountsAdded(1),
    accountsRemoved(2),
    filesAdded(3),
    filesRemoved(4),
    groupCreated(5),
    message(6),
    pictureEdit(7),
    nameEdit(8),
    eventRemoved(9),
    unknown(11);

    private final int code;

    EventType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * A code no type has (or a NULL column read as 0) gives unknown.
     */
    public static EventType fromCode(int code) {
        for (EventType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return unknown;
    }
}
