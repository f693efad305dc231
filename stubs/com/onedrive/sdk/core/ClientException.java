/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package com.onedrive.sdk.core;

/** A failed OneDrive call, with the kind of error. */
public class ClientException extends RuntimeException {
    private final OneDriveErrorCodes code;

    public ClientException(String message, Throwable cause, OneDriveErrorCodes code) {
        super(message, cause);
        this.code = code;
    }

    /** True when the error is of the kind code. */
    public boolean a(OneDriveErrorCodes code) {
        return this.code == code;
    }
}
