package com.fenlerel.office.chat.cache.room.model;

/**
 * Upload state of a file sent in a chat, stored in `event_files.stream_status` as its code
 * (the server's StreamStatus order from 1: uploading, failed, canceled; anything else unknown).
 */
public enum StreamStatus {
    uploading(1),
    failed(2),
    canceled(3),
    unknown(4);

    private final int code;

    StreamStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static StreamStatus fromCode(int code) {
        for (StreamStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return unknown;
    }
}
