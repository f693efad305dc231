/*
 * Unchecked, and not the java.util.zip exception of the same simple name; constructors forward
 * message and cause to RuntimeException.
 */
package com.fenlerel.office.exceptions;

/** The archive could not be read. */
public class ZipException extends RuntimeException {

    public ZipException() {
        super();
    }

    public ZipException(String message) {
        super(message);
    }

    public ZipException(Throwable cause) {
        super(cause);
    }

    public ZipException(String message, Throwable cause) {
        super(message, cause);
    }
}
