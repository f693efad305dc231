package com.fenlerel.office.exceptions;

/** The operation was cancelled; userCanceled tells whether the user did it (rather than the system). */
public class CanceledException extends RuntimeException {

    private final boolean userCanceled;

    public CanceledException() {
        this(true);
    }

    public CanceledException(boolean userCanceled) {
        super(userCanceled ? "canceled by user" : "canceled");
        this.userCanceled = userCanceled;
    }

    public CanceledException(Throwable cause) {
        super(cause);
        this.userCanceled = false;
    }

    public boolean isUserCanceled() {
        return userCanceled;
    }
}
