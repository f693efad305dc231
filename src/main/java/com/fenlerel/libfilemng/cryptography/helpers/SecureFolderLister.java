package com.fenlerel.libfilemng.cryptography.helpers;

import java.io.File;
import java.io.FileFilter;

/** File.listFiles without the vault's own folder and the old protected-files marker. */
public final class SecureFolderLister {
    public static final String VAULT_DIR_NAME = ".file_commander_vault";
    public static final String PROTECTED_MARKER_NAME = ".file_commander_files_do_not_delete";

    private static final FileFilter VISIBLE = f -> {
        String name = f.getName();
        return !VAULT_DIR_NAME.equals(name) && !PROTECTED_MARKER_NAME.equalsIgnoreCase(name);
    };

    private SecureFolderLister() {
    }

    /** Returns null, like File.listFiles, when the folder can't be listed. */
    public static File[] listFiles(File folder) {
        return folder.listFiles(VISIBLE);
    }
}
