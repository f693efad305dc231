package app.backup;

/**
 * Receives the metadata of one file entry once it is known.
 */
public interface FileInfoListener {
    public void onEntryInfo(String fileName, String mimeType, String path, long size, boolean fileNameLabeled, String id);
}
