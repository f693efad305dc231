/*
 * Wraps a Storage Access Framework document in a SafEntry, built either from a DocumentFile or
 * from a DocumentInfo read off a provider cursor. The time and size getters check SafEntry's
 * cached values first, then the info, and only then call the DocumentFile, caching what those
 * calls return. loadEntry deletes the document tree and rescans its path. applyRename renames
 * through the DocumentFile, rebuilds the SafEntry from the result, then updates bookmarks and
 * rescans both paths. moveEntry turns a move into a FileOps notification.
 */
package com.fenlerel.libfilemng.entry;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.OperationCanceledException;
import android.provider.DocumentsContract;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.office.exceptions.Message;

import app.analytics.events.Analytics;
import app.backup.FileManagerUtils;
import app.backup.FileOps;
import app.core2.BaseApplication;
import app.favorites.BookmarkManager;
import com.fenlerel.util.IoUtils;
import app.saf.document.DocumentInfo;
import app.saf.document.SafEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class DocumentFileEntry extends BaseLockableEntry
{
    /**
     * Replaced after a successful rename, so it is not final.
     */
    private SafEntry doc;

    /**
     * Set only by the two-URI constructor. moveEntry uses it when present to build the URI it
     * reports.
     */
    @Nullable
    private Uri fileUri;

    public DocumentFileEntry(DocumentFile parent, Uri uri)
    {
        doc = new SafEntry(uri, parent, null);
    }

    public DocumentFileEntry(DocumentFile doc)
    {
        this.doc = new SafEntry(FileManagerUtils.getShareableUri(doc), doc, null);
    }

    public DocumentFileEntry(Uri doc)
    {
        // Looks up the DocumentFile for the URI and stores its shareable URI in the SafEntry.
        DocumentFile docFile = FileManagerUtils.findDocumentFile(doc, null);
        this.doc = new SafEntry(FileManagerUtils.getShareableUri(docFile), docFile, null);
    }

    public DocumentFileEntry(Uri uri, @Nullable Uri fileUri)
    {
        this(uri);
        this.fileUri = fileUri;
    }

    /**
     * Reads the cursor's current row into a DocumentInfo; flags default to 0 when the provider has
     * no flags column. The SafEntry gets no DocumentFile, so the time and size getters answer from
     * this info without asking the provider.
     */
    @RequiresApi(api = 21)
    public DocumentFileEntry(Cursor c, Uri parent, Uri child)
    {
        String authority = parent.getAuthority();
        DocumentInfo info = new DocumentInfo();
        info.authority = authority;
        info.documentId = DocumentInfo.getString(c, DocumentsContract.Document.COLUMN_DOCUMENT_ID);
        info.mimeType = DocumentInfo.getString(c, DocumentsContract.Document.COLUMN_MIME_TYPE);

        info.documentId = DocumentInfo.getString(c, DocumentsContract.Document.COLUMN_DOCUMENT_ID);
        info.mimeType = DocumentInfo.getString(c, DocumentsContract.Document.COLUMN_MIME_TYPE);
        info.displayName = DocumentInfo.getString(c, DocumentsContract.Document.COLUMN_DISPLAY_NAME);
        long l1 = DocumentInfo.getLong(c, DocumentsContract.Document.COLUMN_LAST_MODIFIED);
        info.lastModified = l1;

        int cFlagIndex = c.getColumnIndex(DocumentsContract.Document.COLUMN_FLAGS);
        info.flags = (cFlagIndex != -1) ? c.getInt(cFlagIndex) : 0;
        info.size =
                DocumentInfo.getLong(c, DocumentsContract.Document.COLUMN_SIZE);
        Uri uri = DocumentsContract.buildDocumentUri(info.authority, info.documentId);

        doc = new SafEntry(child, null, info);
    }

    /**
     * Deletes the document and everything under it, then rescans its display path. A
     * SecurityException skips the rescan and is otherwise ignored.
     */
    @Override
    public void loadEntry()
    {
        try {
            DocumentFile docFile = getDocumentFile();
            deleteRecursively(docFile);
            FileOps.scanPath(FileManagerUtils.getDisplayPath(getUri()));
        } catch (SecurityException e) {
            //ignore
        }
    }

    /**
     * Acquires a provider client for the URI's authority and closes it in the finally. Any failure
     * leaves the result null, so callers must handle a null bitmap.
     */
    @Override
    public Bitmap loadThumbnail(int width, int height)
    {
        ContentResolver resolver = BaseApplication.get().getContentResolver();

        Bitmap bitmap = null;
        ContentProviderClient client = null;
        try {
            Point size = new Point(width, height);
            client = FileManagerUtils.acquireContentProvider(getUri().getAuthority());
            Uri docUri = getDocumentFile().getUri();
            bitmap = DocumentsContract.getDocumentThumbnail(resolver, docUri, size, null);
        } catch (Exception e) {
            if (!(e instanceof OperationCanceledException)) {
                Uri uri = getUri();
                String msg = "Failed to load thumbnail for " + uri;
            }
        } finally {
            IoUtils.closeQuietly(client);
        }

        return bitmap;
    }

    @Override
    public String getParentId()
    {
        // Returns the document's display name, which applyRename compares against the new name.
        return doc.getDisplayName();
    }

    @Override
    public boolean isRoot()
    {
        // True for directories. openContent and applyRename use this to branch.
        return doc.isDirectory();
    }

    @Override
    public boolean isReadable()
    {
        // Reports write access; isSelected returns the same value, and applyRename checks it.
        return doc.canWrite();
    }

    @Override
    public boolean isTrashed()
    {
        return true;
    }

    @Override
    public long getTimestamp()
    {
        SafEntry doc = this.doc;
        // The cachedFlags field holds the last-modified time here. The order is cache, then cursor
        // info (not cached), then a DocumentFile call whose result is cached.
        Long cached = doc.cachedFlags;
        if (cached != null)
            return cached;
        DocumentInfo info = doc.info;
        return info != null ? info.lastModified : (doc.cachedFlags = doc.documentFile.lastModified());
    }

    @Override
    public long getLastUsedTime()
    {
        SafEntry doc = this.doc;
        Long cached = doc.cachedSize;
        if (cached != null)
            return cached;
        DocumentInfo info = doc.info;
        if (info != null)
            return info.size;
        // Directories report 0 without caching. A file's length is cached after the first
        // DocumentFile call.
        return !doc.isDirectory() ? (doc.cachedSize = doc.documentFile.length()) : 0L;
    }

    @Override
    public boolean isFavorite()
    {
        // True for anything that is not a directory.
        return !doc.isDirectory();
    }

    @Override
    public boolean isSelected()
    {
        return doc.canWrite();
    }

    @Override
    public InputStream openContent() throws FileNotFoundException
    {
        // Directories get a null stream, not an exception.
        if (isRoot())
            return null; // no stream for dirs

        ContentResolver resolver = BaseApplication.get().getContentResolver();
        return resolver.openInputStream(getDocumentFile().getUri());
    }

    @Override
    public Uri getUri()
    {
        return doc.getChildUri();
    }

    public DocumentFile getDocumentFile()
    {
        return doc.getDocumentFile();
    }

    @Override
    public Uri getParentUri()
    {
        return doc.uri;
    }

    @Override
    public void applyRename(String newName) throws Exception
    {
        Debug.check(isSelected());
        // The comparison is case-sensitive, so changing only the letter case still goes through
        // renameTo.
        if (getParentId().equals(newName))
            return;

        Uri srcUri  = getUri();
        DocumentFile file = getDocumentFile();
        boolean ok = file.renameTo(newName);
        boolean hackOk = false;
        // When renameTo fails, a sibling whose name matches the new name ignoring case is taken as
        // the renamed file, but only if exactly one sibling matches. A parent holding "ab" and
        // "Ab" gives no match.
        if (!ok)
        {
            DocumentFile[] files =
                    FileOps.getParentDocumentFile(file).listFiles();
            DocumentFile hackedFile = null;

            for (DocumentFile f : files)
                if (newName.equalsIgnoreCase(f.getName()))
                {
                    if (hackedFile == null)
                        hackedFile = f;
                    // if 2 or more ( "ab","Ab")
                    else
                    {
                        hackedFile = null;
                        break;
                    }
                }

            if (hackedFile != null)
            {
                file = hackedFile;
                ok = true;
                hackOk = true;
            }
        }
        // A failure is logged to analytics and then raised as a Message naming the wanted name.
        if (!ok)
        {
            Analytics.sendExperimentValue("saf_rename", Boolean.FALSE);
            throw new Message(BaseApplication.get().getString(R.string.cannot_rename_to, newName), false, true);
        }

        Analytics.sendExperimentPair("saf_rename", Boolean.TRUE, "hacked", hackOk);
        // Rebuilt from the renamed DocumentFile, so getUri and the getters now reflect the new
        // document and the old cached values are dropped.
        doc = new SafEntry(FileManagerUtils.getShareableUri(file), file, null);

        // Directory bookmarks are renamed. File bookmarks are also given the new modification time
        // and length.
        if (isRoot()) //update the name
        {
            BookmarkManager.renameBookmarks(srcUri.toString(), getUri().toString(),
                    FileOps.getDocumentName(file.getUri()));
        } else //update the size and date
        {
            BookmarkManager.updateBookmarkData(srcUri.toString(), getUri().toString(),
                    FileOps.getDocumentName(file.getUri()), file.lastModified(), file.length());
        }
        // Both the old and the new display paths are rescanned so the old name drops out and the
        // new one appears.
        FileOps.scanPath(FileManagerUtils.getDisplayPath(srcUri));
        FileOps.scanPath(FileManagerUtils.getDisplayPath(getUri()));
    }

    /**
     * Deletes children depth first. Only the top-level delete result is returned; a child's
     * failure is not reported but makes the final delete of a non-empty directory likely to fail.
     */
    public static boolean deleteRecursively(DocumentFile dir)
    {
        if (dir.isDirectory())
        {
            for (DocumentFile file : dir.listFiles())
                deleteRecursively(file);
        }
        return dir.delete();
    }

    @Override
    public void setLastAccessTime(long modified)
    {
        // Negative times are ignored. The time is applied through a plain File at the display
        // path, and its result and any throwable are discarded.
        if (modified < 0)
            return;
        File file = new File(FileManagerUtils.getDisplayPath(doc.getChildUri()));
        try {
            file.setLastModified(modified);
        } catch (Throwable e) {
        }
    }

    @Override
    public void moveEntry(Uri toDirUri, Uri fileUri, String toDirName)
    {
        // Keeps fileUri's scheme and authority but replaces its last path segment with toDirName,
        // so a path /a/b/c with "d" becomes /a/b/d. That URI is reported as the move target.
        if(this.fileUri != null) {
            FileOps.UriResolver uriResolver = FileOps.resolver;
            Uri.Builder fileUriBuilder = this.fileUri.buildUpon().path("");
            for (int i = 0; i < this.fileUri.getPathSegments().size() - 1; i++) {
                fileUriBuilder.appendPath(this.fileUri.getPathSegments().get(i));
            }
            fileUriBuilder.appendPath(toDirName);
            Uri parentFileUri = fileUriBuilder.build();
            FileOps.notifyFileMoved(this.fileUri, parentFileUri, getTag2());
        } else {
            FileOps.notifyFileMoved(toDirUri, fileUri, getTag2());
        }
    }
}
