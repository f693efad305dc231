package com.fenlerel.office.exceptions;

/** The file could not be read because its content is damaged. */
public class FileCorruptedException extends RuntimeException {

    public FileCorruptedException() {
        super();
    }

    public FileCorruptedException(String message) {
        super(message);
    }

    public FileCorruptedException(Throwable cause) {
        super(cause);
    }

    public FileCorruptedException(String message, Throwable cause) {
        super(message, cause);
    }
}
