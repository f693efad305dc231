package com.box.androidsdk.content.models;

/**
 * Stand-in for the Box Android Content SDK: Box's error body; getError is the error code.
 */
public class BoxError extends BoxJsonObject {
    private final String error;

    public BoxError(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
