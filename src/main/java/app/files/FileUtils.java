/*
 * Helpers to delete a directory tree, pick a cache directory, pass name and size formatting on to
 * FileUtils2, and hold one JSON ObjectMapper that is built on first use and then shared.
 */
package app.files;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;

import app.core2.BaseApplication;

import java.io.File;

public class FileUtils {

    /**
     * Children are deleted depth first, then the file itself. For a plain file listFiles gives
     * null, so it goes straight to delete. After one failure the short-circuit skips the remaining
     * siblings and keeps the parent. Any Throwable gives false.
     */
    public static boolean deleteRecursively(File file) {
        try {
            File[] files = file.listFiles();
            boolean ok = true;

            if (files != null) {
                for (File child : files)
                    ok = ok && deleteRecursively(child);
            }

            return ok && file.delete();
        }
        catch(Throwable e) {
            return false;
        }
    }

    static public File getCacheDirectory() {
        File dir = null;

        try {
            dir = BaseApplication.get().getExternalCacheDir();
        }
        catch(Throwable e) {
            // falls back to the internal cache directory
        }

        // The external cache is preferred. When that call throws, returns null or is not a
        // directory, the internal cache is returned instead.
        return dir != null && dir.isDirectory()? dir: BaseApplication.get().getCacheDir();
    }


    /**
     * The extension of a name, without the dot ("" when none); see FileUtils2.
     */
    @NonNull
    public static String getFileExtension(@NonNull String fileName) {
        return FileUtils2.getFileExtension(fileName);
    }

    public static String getFileName(@NonNull String path) {
        return FileUtils2.getFileName(path);
    }

    public static String formatSize(long size) {
        return FileUtils2.formatFileSize(size);
    }

    static private ObjectMapper objectMapper;

    @NonNull
    static synchronized public ObjectMapper getObjectMapper() {
        // Synchronized so that concurrent first calls build only one mapper.
        return objectMapper != null? objectMapper: (objectMapper = new ObjectMapper());
    }

}
