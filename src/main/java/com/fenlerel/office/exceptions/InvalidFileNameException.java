/*
 * Thrown unchecked; it adds no fields, so anything the handler needs, such as the refused name,
 * must travel in the message or the cause.
 */
package com.fenlerel.office.exceptions;

/** The file name is not allowed. */
public class InvalidFileNameException extends RuntimeException {

    public InvalidFileNameException() {
        super();
    }

    public InvalidFileNameException(String message) {
        super(message);
    }

    public InvalidFileNameException(Throwable cause) {
        super(cause);
    }

    public InvalidFileNameException(String message, Throwable cause) {
        super(message, cause);
    }
}
