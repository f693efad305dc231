package app.backup;

/**
 * Keeps the files that the user opened (the browser's Recent files).
 */
public interface FileInfoListener {
    public void addRecentFile(String fileUri, String fileName, String extension, long size, boolean isShared, String mimeType);
}
