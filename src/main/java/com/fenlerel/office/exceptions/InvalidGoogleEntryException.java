/*
 * A plain unchecked exception; its four constructors mirror RuntimeException's, so a lower-level
 * failure can be wrapped as the cause with its stack trace kept.
 */
package com.fenlerel.office.exceptions;

/** The Google Drive entry is not valid. */
public class InvalidGoogleEntryException extends RuntimeException {

    public InvalidGoogleEntryException() {
        super();
    }

    public InvalidGoogleEntryException(String message) {
        super(message);
    }

    public InvalidGoogleEntryException(Throwable cause) {
        super(cause);
    }

    public InvalidGoogleEntryException(String message, Throwable cause) {
        super(message, cause);
    }
}
