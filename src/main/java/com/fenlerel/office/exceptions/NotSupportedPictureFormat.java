/*
 * Thrown unchecked; each constructor defers entirely to RuntimeException, so the message, when
 * given, is the only text a handler has to show.
 */
package com.fenlerel.office.exceptions;

/** The picture format is not supported. */
public class NotSupportedPictureFormat extends RuntimeException {

    public NotSupportedPictureFormat() {
        super();
    }

    public NotSupportedPictureFormat(String message) {
        super(message);
    }

    public NotSupportedPictureFormat(Throwable cause) {
        super(cause);
    }

    public NotSupportedPictureFormat(String message, Throwable cause) {
        super(message, cause);
    }
}
