package com.fenlerel.office.exceptions;

/** The password for an encrypted file or archive is wrong. */
public class PasswordInvalidException extends RuntimeException {

    public PasswordInvalidException() {
        super();
    }

    public PasswordInvalidException(String message) {
        super(message);
    }

    public PasswordInvalidException(Throwable cause) {
        super(cause);
    }

    public PasswordInvalidException(String message, Throwable cause) {
        super(message, cause);
    }
}
