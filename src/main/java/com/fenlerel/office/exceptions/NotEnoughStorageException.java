/*
 * An unchecked exception without fields of its own; how much space was needed or free can only be
 * told through the message passed to RuntimeException.
 */
package com.fenlerel.office.exceptions;

/** There is not enough storage space at the destination. */
public class NotEnoughStorageException extends RuntimeException {

    public NotEnoughStorageException() {
        super();
    }

    public NotEnoughStorageException(String message) {
        super(message);
    }

    public NotEnoughStorageException(Throwable cause) {
        super(cause);
    }

    public NotEnoughStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
