/*
 * Checked exception with no message, cause or fields of its own.
 */
package com.fenlerel.libfilemng.cryptography;

public class FileEncryptionException extends Exception {}
