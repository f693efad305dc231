package com.fenlerel.office.exceptions;

/** An error of the RAR reader whose message is shown as it is. */
public class RarDummyThrowable extends RuntimeException {

    public RarDummyThrowable() {
        super();
    }

    public RarDummyThrowable(String message) {
        super(message);
    }

    public RarDummyThrowable(Throwable cause) {
        super(cause);
    }

    public RarDummyThrowable(String message, Throwable cause) {
        super(message, cause);
    }
}
