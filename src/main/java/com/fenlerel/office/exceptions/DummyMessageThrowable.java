package com.fenlerel.office.exceptions;

/** An error whose message is shown to the user as it is. */
public class DummyMessageThrowable extends RuntimeException {

    public DummyMessageThrowable() {
        super();
    }

    public DummyMessageThrowable(String message) {
        super(message);
    }

    public DummyMessageThrowable(Throwable cause) {
        super(cause);
    }

    public DummyMessageThrowable(String message, Throwable cause) {
        super(message, cause);
    }
}
