package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxError;

/**
 * Stand-in for the Box Android Content SDK (com.box:box-android-sdk, not served here): the error
 * of a Box call. errorCode is Box's error code ("item_name_in_use", "not_found", ...).
 */
public class BoxException extends Exception {
    private final String errorCode;

    public BoxException(String message) {
        this(message, (String) null);
    }

    public BoxException(String message, Throwable cause) {
        super(message, cause);
        errorCode = null;
    }

    public BoxException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * The Box error of the call; null when the call failed without one (I/O).
     */
    public BoxError getAsBoxError() {
        return errorCode != null ? new BoxError(errorCode) : null;
    }
}
