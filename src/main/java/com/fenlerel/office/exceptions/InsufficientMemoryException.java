/*
 * Unlike OutOfMemoryError this is an ordinary unchecked exception, so catch blocks for
 * RuntimeException catch it; constructors forward message and cause to the superclass unchanged.
 */
package com.fenlerel.office.exceptions;

/** There is not enough memory for the operation. */
public class InsufficientMemoryException extends RuntimeException {

    public InsufficientMemoryException() {
        super();
    }

    public InsufficientMemoryException(String message) {
        super(message);
    }

    public InsufficientMemoryException(Throwable cause) {
        super(cause);
    }

    public InsufficientMemoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
