package com.fenlerel.tempFiles;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import app.tempfolder.TempFolder;

/**
 * A folder of temporary files (app.tempfolder.TempFolder) that hands out its files for random
 * access.
 */
public class TempFilesPackage extends TempFolder {
    public TempFilesPackage(File root) {
        super(root);
    }

    /**
     * The named file of the folder, opened for reading and writing (created when missing).
     */
    public RandomAccessFile getRandomAccessFile(String name) throws IOException {
        return new RandomAccessFile(resolve(name), "rw");
    }
}
