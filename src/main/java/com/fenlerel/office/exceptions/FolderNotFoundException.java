/*
 * An unchecked exception that carries no state of its own; every constructor forwards its optional
 * message and cause directly to RuntimeException.
 */
package com.fenlerel.office.exceptions;

/** The folder does not exist. */
public class FolderNotFoundException extends RuntimeException {

    public FolderNotFoundException() {
        super();
    }

    public FolderNotFoundException(String message) {
        super(message);
    }

    public FolderNotFoundException(Throwable cause) {
        super(cause);
    }

    public FolderNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
