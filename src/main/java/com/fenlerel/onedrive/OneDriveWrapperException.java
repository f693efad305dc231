package com.fenlerel.onedrive;

import androidx.annotation.Nullable;

/**
 * A OneDrive sign-in or call error as shown to the user: its message is the OneDrive error's
 * message.
 */
public class OneDriveWrapperException extends Exception {
    private static final long serialVersionUID = 1L;

    public OneDriveWrapperException(@Nullable Exception cause) {
        super(cause != null ? cause.getLocalizedMessage() : null, cause);
    }
}
