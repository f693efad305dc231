/*
 * An unchecked exception whose four constructors mirror RuntimeException's. The message and cause
 * are kept exactly as given, and either may be left out.
 */
package com.fenlerel.office.exceptions;

/** The Google account cannot be used. */
public class CannotAccessGoogleAccount extends RuntimeException {

    public CannotAccessGoogleAccount() {
        super();
    }

    public CannotAccessGoogleAccount(String message) {
        super(message);
    }

    public CannotAccessGoogleAccount(Throwable cause) {
        super(cause);
    }

    public CannotAccessGoogleAccount(String message, Throwable cause) {
        super(message, cause);
    }
}
