package com.fenlerel.office.exceptions;

/**
 * The operation was cancelled. showToUser tells whether the error text is shown (ErrorUtils gives
 * no message for a cancel that is not shown); a plain cancel is silent.
 */
public class CanceledException extends RuntimeException {

    public final boolean showToUser;

    public CanceledException() {
        this(false);
    }

    public CanceledException(boolean showToUser) {
        super("canceled");
        this.showToUser = showToUser;
    }

    public CanceledException(Throwable cause) {
        super(cause);
        this.showToUser = false;
    }
}
