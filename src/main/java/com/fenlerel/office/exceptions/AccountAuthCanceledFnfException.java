package com.fenlerel.office.exceptions;

/** Sign-in to the account was cancelled while opening a file. */
public class AccountAuthCanceledFnfException extends RuntimeException {

    public AccountAuthCanceledFnfException() {
        super();
    }

    public AccountAuthCanceledFnfException(String message) {
        super(message);
    }

    public AccountAuthCanceledFnfException(Throwable cause) {
        super(cause);
    }

    public AccountAuthCanceledFnfException(String message, Throwable cause) {
        super(message, cause);
    }
}
