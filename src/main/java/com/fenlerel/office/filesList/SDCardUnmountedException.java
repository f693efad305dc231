package com.fenlerel.office.filesList;

import java.io.IOException;

/**
 * The storage card that holds the location was removed or unmounted.
 */
public class SDCardUnmountedException extends IOException {
    public SDCardUnmountedException() {
        super();
    }

    public SDCardUnmountedException(String message) {
        super(message);
    }
}
