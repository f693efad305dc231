/*
 * An unchecked exception with RuntimeException's four constructors. A caller may attach a message,
 * a cause or both, and each is stored as passed.
 */
package com.fenlerel.office.exceptions;

/** The download quota of the account is used up. */
public class DownloadQuotaExceededException extends RuntimeException {

    public DownloadQuotaExceededException() {
        super();
    }

    public DownloadQuotaExceededException(String message) {
        super(message);
    }

    public DownloadQuotaExceededException(Throwable cause) {
        super(cause);
    }

    public DownloadQuotaExceededException(String message, Throwable cause) {
        super(message, cause);
    }
}
