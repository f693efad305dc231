/*
 * Unchecked and field-free; the no-argument constructor leaves message and cause null, and the
 * cause-only one takes its message from cause.toString() when the cause is not null.
 */
package com.fenlerel.office.exceptions;

/** No network connection is available. */
public class NetworkNotAvailableException extends RuntimeException {

    public NetworkNotAvailableException() {
        super();
    }

    public NetworkNotAvailableException(String message) {
        super(message);
    }

    public NetworkNotAvailableException(Throwable cause) {
        super(cause);
    }

    public NetworkNotAvailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
