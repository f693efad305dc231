/*
 * Wraps one storage-access URI together with a DocumentFile, a cursor-derived DocumentInfo, or
 * both, and answers name, type and write questions from whichever is present. Values taken from
 * the DocumentFile are cached in the nullable fields, while answers drawn from DocumentInfo are
 * recomputed on each call.
 */
package app.saf.document;

import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;

import app.core2.BaseApplication;
import app.backup.FileManagerUtils;
import app.backup.FileOps;

import java.io.File;

public class SafEntry {
    public Uri uri;
    public DocumentFile documentFile;
    public DocumentInfo info;
    public String displayName;
    public Boolean writableCache;
    public Long cachedFlags;
    public Long cachedSize;
    public Boolean directoryFlag;

    public SafEntry(@NonNull Uri uri,
                    DocumentFile documentFile, DocumentInfo info) {
        // If the report call yields true for an entry with neither a file nor info, a placeholder
        // info with an error title is used, so the later getters have something to read.
        if (Debug.reportCondition(documentFile == null && info == null, uri)) {
            info = new DocumentInfo();
            info.authority = "com.android.externalstorage.documents";
            info.documentId = "error";
            info.mimeType = "unknown/unknown";
            info.displayName = BaseApplication.get().getString(R.string.error_dialog_title);
        }

        this.uri = uri;
        this.documentFile = documentFile;
        this.info = info;
    }

    public boolean canWrite() {
        // Only the DocumentFile answer is cached; the flag-based answer below is computed on every
        // call.
        if (writableCache != null)
            return writableCache;

        if (info == null)
            return writableCache = documentFile.canWrite();

        // Without a MIME type nothing is writable, whatever the flags say.
        if (TextUtils.isEmpty(info.mimeType))
            return false;

        final boolean supportsWrite = !TextUtils.isEmpty(info.mimeType) &&
                (info.flags & DocumentsContract.Document.FLAG_SUPPORTS_WRITE) != 0;
        final boolean supportsDelete = (info.flags & DocumentsContract.Document.FLAG_SUPPORTS_DELETE) != 0;
        final boolean supportsCreate = DocumentsContract.Document.MIME_TYPE_DIR.equals(info.mimeType) &&
                (info.flags & DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE) != 0;

        // Delete support, or create support on a directory, is enough. For example, a directory
        // with only FLAG_DIR_SUPPORTS_CREATE returns true, while a file with no flags returns
        // false.
        if (supportsDelete || supportsCreate)
            return true;
        else
            return supportsWrite;
    }

    public DocumentFile getDocumentFile() {
        if (documentFile != null)
            return documentFile;

        // Resolves the file lazily from the child URI built from this entry's URI and name, then
        // caches it.
        DocumentFile newValue = FileManagerUtils.findDocumentFile(getChildUri(), null);
        return documentFile = newValue;
    }

    public String getDisplayName() {
        if (displayName != null)
            return displayName;

        // The info's name is returned directly, without filling the cache.
        if (info != null)
            return info.displayName;

        String newValue = FileOps.getDocumentFileName(documentFile);
        return displayName = newValue;
    }

    public Uri getChildUri() {
        Uri dir = uri;
        String name = getDisplayName();
        String logMessage = "getChild for: " + dir + ", " + name;
        // With no URI or no name there is nothing to append, so the entry's own URI is returned.
        if (dir == null || name == null)
            return dir;

        Uri root = FileManagerUtils.getStorageRoot(dir);
        String path = FileManagerUtils.getStoragePath(dir);
        // The separator is added only after a non-empty path: path Music with name a.mp3 gives
        // Music/a.mp3, and an empty path gives a.mp3.
        String newPath = path + (!TextUtils.isEmpty(path) ? File.separator : "") + name;
        return Uri.withAppendedPath(root, "\ue000" + newPath);
    }

    public boolean isDirectory() {
        if (directoryFlag != null)
            return directoryFlag;

        // Only the DocumentFile result is stored in directoryFlag.
        if (info != null)
            return DocumentsContract.Document.MIME_TYPE_DIR.equals(info.mimeType);

        return directoryFlag = documentFile.isDirectory();
    }
}
