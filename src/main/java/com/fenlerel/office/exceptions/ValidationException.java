/*
 * Thrown unchecked with no fields of its own; the message and optional cause given to a
 * constructor are all it carries.
 */
package com.fenlerel.office.exceptions;

/** A signature or value did not validate. */
public class ValidationException extends RuntimeException {

    public ValidationException() {
        super();
    }

    public ValidationException(String message) {
        super(message);
    }

    public ValidationException(Throwable cause) {
        super(cause);
    }

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
