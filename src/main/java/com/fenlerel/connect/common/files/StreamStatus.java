package com.fenlerel.connect.common.files;

/** State of an upload stream; the code is what caches store. */
public enum StreamStatus {
    uploading(0), uploaded(1), failed(2), canceled(3);

    private final int code;

    StreamStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The status with that code, or null for an unknown code. */
    public static StreamStatus fromCode(int code) {
        for (StreamStatus s : values()) {
            if (s.code == code) {
                return s;
            }
        }
        return null;
    }
}
