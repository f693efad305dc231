/*
 * Raised as an unchecked exception so it can cross code that declares none; it holds nothing
 * beyond the message and cause given to RuntimeException.
 */
package com.fenlerel.office.exceptions;

/** The storage permission is needed for this operation. */
public class NeedsStoragePermission extends RuntimeException {

    public NeedsStoragePermission() {
        super();
    }

    public NeedsStoragePermission(String message) {
        super(message);
    }

    public NeedsStoragePermission(Throwable cause) {
        super(cause);
    }

    public NeedsStoragePermission(String message, Throwable cause) {
        super(message, cause);
    }
}
