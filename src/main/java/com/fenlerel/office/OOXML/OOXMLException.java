package com.fenlerel.office.OOXML;

/** A failure while reading an Office Open XML document, possibly wrapping the underlying one. */
public class OOXMLException extends RuntimeException {

    private final Throwable exception;

    public OOXMLException(String message) {
        super(message);
        this.exception = null;
    }

    public OOXMLException(Throwable exception) {
        super(exception);
        this.exception = exception;
    }

    /** The wrapped failure, or null. */
    public Throwable getException() {
        return exception;
    }
}
