/*
 * Exposes the FileEntry that a document was taken from through getSource.
 */
package app.backup;

import app.accounts.files.FileEntry;

public interface DocumentSource {
    public FileEntry getSource();
}
