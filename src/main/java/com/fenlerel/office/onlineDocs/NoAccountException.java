/*
 * Unchecked exception that carries no message or cause.
 */
package com.fenlerel.office.onlineDocs;

public class NoAccountException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NoAccountException() {
    }
}
