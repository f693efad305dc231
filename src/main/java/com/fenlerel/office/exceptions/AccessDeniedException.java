package com.fenlerel.office.exceptions;

/** Writing or reading the named file or entry is not allowed; the message is its name or path. */
public class AccessDeniedException extends RuntimeException {

    public AccessDeniedException() {
        super();
    }

    public AccessDeniedException(String nameOrPath) {
        super(nameOrPath);
    }

    /** For a file entry: the message is what the entry shows as its name. */
    public AccessDeniedException(Object entry) {
        super(entry == null ? null : String.valueOf(entry));
    }

    public AccessDeniedException(Throwable cause) {
        super(cause);
    }
}
