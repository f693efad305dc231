/*
 * A field-free unchecked exception; the message-and-cause constructor keeps both, while the
 * cause-only one takes its message from cause.toString() when the cause is not null.
 */
package com.fenlerel.office.exceptions;

/** The file format is not supported. */
public class UnsupportedFileFormatException extends RuntimeException {

    public UnsupportedFileFormatException() {
        super();
    }

    public UnsupportedFileFormatException(String message) {
        super(message);
    }

    public UnsupportedFileFormatException(Throwable cause) {
        super(cause);
    }

    public UnsupportedFileFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
