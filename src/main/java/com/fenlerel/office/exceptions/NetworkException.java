package com.fenlerel.office.exceptions;

/** A request to a server failed on the network. */
public class NetworkException extends RuntimeException {

    public NetworkException() {
        super();
    }

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
