/*
 * An unchecked exception separate from UnsupportedCryptographyException, not a subclass of it, so
 * a handler catching that type will not catch this one; constructors pass message and cause to
 * RuntimeException.
 */
package com.fenlerel.office.exceptions;

/** The OpenDocument file uses an unsupported encryption. */
public class UnsupportedOdfCryptographyException extends RuntimeException {

    public UnsupportedOdfCryptographyException() {
        super();
    }

    public UnsupportedOdfCryptographyException(String message) {
        super(message);
    }

    public UnsupportedOdfCryptographyException(Throwable cause) {
        super(cause);
    }

    public UnsupportedOdfCryptographyException(String message, Throwable cause) {
        super(message, cause);
    }
}
