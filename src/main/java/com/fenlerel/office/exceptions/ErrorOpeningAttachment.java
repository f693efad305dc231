/*
 * Signals the failure unchecked, so callers need not declare it; each constructor passes whatever
 * message and cause it receives straight to RuntimeException.
 */
package com.fenlerel.office.exceptions;

/** The attachment could not be opened. */
public class ErrorOpeningAttachment extends RuntimeException {

    public ErrorOpeningAttachment() {
        super();
    }

    public ErrorOpeningAttachment(String message) {
        super(message);
    }

    public ErrorOpeningAttachment(Throwable cause) {
        super(cause);
    }

    public ErrorOpeningAttachment(String message, Throwable cause) {
        super(message, cause);
    }
}
