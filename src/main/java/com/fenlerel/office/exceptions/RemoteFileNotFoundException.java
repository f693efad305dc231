package com.fenlerel.office.exceptions;

/** The file or folder is missing on the remote side. */
public class RemoteFileNotFoundException extends RuntimeException {

    public RemoteFileNotFoundException() {
        super();
    }

    public RemoteFileNotFoundException(String message) {
        super(message);
    }

    public RemoteFileNotFoundException(Throwable cause) {
        super(cause);
    }

    public RemoteFileNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
