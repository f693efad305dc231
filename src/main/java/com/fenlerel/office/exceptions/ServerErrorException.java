/*
 * An unchecked exception; passing a cause keeps the underlying failure and its stack trace
 * reachable through getCause for whoever handles this one.
 */
package com.fenlerel.office.exceptions;

/** The server answered with an error. */
public class ServerErrorException extends RuntimeException {

    public ServerErrorException() {
        super();
    }

    public ServerErrorException(String message) {
        super(message);
    }

    public ServerErrorException(Throwable cause) {
        super(cause);
    }

    public ServerErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
