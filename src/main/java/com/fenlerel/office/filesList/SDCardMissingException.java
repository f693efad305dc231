package com.fenlerel.office.filesList;

import java.io.IOException;

/**
 * No storage card is present where one is needed.
 */
public class SDCardMissingException extends IOException {
    public SDCardMissingException() {
        super();
    }

    public SDCardMissingException(String message) {
        super(message);
    }
}
