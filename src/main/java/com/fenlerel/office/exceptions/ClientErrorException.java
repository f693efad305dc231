/*
 * An unchecked exception, so it passes through callers without a throws clause. Each of its
 * constructors forwards the message and cause to RuntimeException.
 */
package com.fenlerel.office.exceptions;

/** The server refused the request as invalid. */
public class ClientErrorException extends RuntimeException {

    public ClientErrorException() {
        super();
    }

    public ClientErrorException(String message) {
        super(message);
    }

    public ClientErrorException(Throwable cause) {
        super(cause);
    }

    public ClientErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
