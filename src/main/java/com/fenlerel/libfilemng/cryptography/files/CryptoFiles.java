/*
 * Hands folder listing to SecureFolderLister, which hides the vault folder and marker file and
 * returns null for an unlistable folder.
 */
package com.fenlerel.libfilemng.cryptography.files;

import com.fenlerel.libfilemng.cryptography.helpers.SecureFolderLister;

import java.io.File;

/** The storage analyzer's name for SecureFolderLister.listFiles. */
public final class CryptoFiles {
    private CryptoFiles() {
    }

    public static File[] listFiles(File dir) {
        return SecureFolderLister.listFiles(dir);
    }
}
