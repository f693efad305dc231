/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package com.onedrive.sdk.core;

/** The error kinds the app tests for, and the others a call can end in. */
public enum OneDriveErrorCodes {
    GeneralException, NameAlreadyExists, ItemNotFound, Unauthenticated, UploadSessionIncomplete
}
