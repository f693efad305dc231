package com.fenlerel.office.exceptions;

/** A file with that name already exists on the server. */
public class DuplicateFileOnServerException extends RuntimeException {

    public DuplicateFileOnServerException() {
        super();
    }

    public DuplicateFileOnServerException(String message) {
        super(message);
    }

    public DuplicateFileOnServerException(Throwable cause) {
        super(cause);
    }

    public DuplicateFileOnServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
