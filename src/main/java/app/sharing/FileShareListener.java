/*
 * Callback interface that receives a FileEntry through onFileSelected.
 */
package app.sharing;

import app.accounts.files.FileEntry;

public interface FileShareListener {
    void onFileSelected(FileEntry fileEntry);
}
