package com.fenlerel.box;

import androidx.annotation.Nullable;

/**
 * A Box sign-in or call error as shown to the user: its message is the Box error's message.
 */
public class BoxWrapperException extends Exception {
    private static final long serialVersionUID = 1L;

    public BoxWrapperException(@Nullable Exception cause) {
        super(cause != null ? cause.getLocalizedMessage() : null, cause);
    }
}
