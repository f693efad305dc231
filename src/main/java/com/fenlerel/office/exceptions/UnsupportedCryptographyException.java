/*
 * Unchecked, so it can be thrown from code whose signatures declare no exceptions; it carries only
 * what RuntimeException stores, a message and an optional cause, passed through unchanged.
 */
package com.fenlerel.office.exceptions;

/** The file uses an encryption that is not supported. */
public class UnsupportedCryptographyException extends RuntimeException {

    public UnsupportedCryptographyException() {
        super();
    }

    public UnsupportedCryptographyException(String message) {
        super(message);
    }

    public UnsupportedCryptographyException(Throwable cause) {
        super(cause);
    }

    public UnsupportedCryptographyException(String message, Throwable cause) {
        super(message, cause);
    }
}
