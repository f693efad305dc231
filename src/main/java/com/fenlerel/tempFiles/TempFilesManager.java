package com.fenlerel.tempFiles;

import java.io.File;

/**
 * Makes temporary-file folders (see app.tempfolder.TempFolderFactory).
 */
public final class TempFilesManager {
    private TempFilesManager() {
    }

    /**
     * The folder at path, made with its parents when missing.
     */
    public static TempFilesPackage getTempFilesPackage(String path) {
        File dir = new File(path);
        dir.mkdirs();
        return new TempFilesPackage(dir);
    }
}
