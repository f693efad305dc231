/*
 * An unchecked exception, so callers need no throws clause. Its four constructors pass an optional
 * message and cause straight to RuntimeException.
 */
package com.fenlerel.office.exceptions;

/** Sign-in to the account was cancelled. */
public class AccountAuthCanceledException extends RuntimeException {

    public AccountAuthCanceledException() {
        super();
    }

    public AccountAuthCanceledException(String message) {
        super(message);
    }

    public AccountAuthCanceledException(Throwable cause) {
        super(cause);
    }

    public AccountAuthCanceledException(String message, Throwable cause) {
        super(message, cause);
    }
}
