/*
 * Presents one Google Drive item as a file-manager entry. It keeps the Drive File record, the
 * owning GoogleAccount2 and a URI built from the parent URI and that record, and most accessors
 * read the record directly. Remote actions (trashing, thumbnail download, opening content and
 * renaming) are wrapped in ThrowingFunction objects and handed to the account's executeTask, which
 * passes a DriveService into apply. Renaming goes through RenameAction on
 * ThreadedCallable.runAndWait and then swaps in the returned record and rebuilds the URI, so
 * _driveEntry and _uri change together and later reads see the new name.
 */
package com.fenlerel.gdrive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.entry.BaseLockableEntry;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.office.onlineDocs.accounts.GoogleAccount2;

import app.accounts.files.AccountFileEntry;
import app.gdrive.DriveService;
import app.gdrive.DriveFileTask;
import e.k.remotefiles.ThreadedCallable;
import app.about.util.MimeUtils;
import cloud.zalneren.tasks.ThrowingFunction;
import com.google.api.client.http.GenericUrl;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Entry for one item in a GoogleAccount2 drive. It wraps the Drive File record and a URI built from it
 * under the parent URI. Remote work runs through the account's executeTask, which supplies a
 * DriveService.
 */
public class GDriveAccountEntry extends BaseLockableEntry implements AccountFileEntry
{
    /**
     * Not final because applyRename rebuilds it; the URI is derived from the Drive record, so it
     * must follow any change of that record.
     */
    private Uri _uri;
    /**
     * The current Drive record. applyRename replaces it with the record the rename returns, and
     * the anonymous tasks read it through getDriveEntry when they run, so they use the latest
     * record.
     */
    @NonNull
    private File _driveEntry;
    private final Uri _parentUri;
    private final GoogleAccount2 _account;
    private final boolean _isDirectory;
    /**
     * Lazily filled cache for getMimeType; null means it has not been computed yet.
     */
    private String _mimeType;
    private final long _fileSize;

    public GDriveAccountEntry(GoogleAccount2 owner, @NonNull File driveEntry, Uri parentUri)
    {
        _account = owner;
        _parentUri = parentUri;
        _driveEntry = driveEntry;
        _uri = DriveService.buildFileUri(parentUri, driveEntry);
        // Folder status is fixed at construction from the Drive folder mime type, compared
        // ignoring case, and is not recomputed after a rename.
        _isDirectory = "application/vnd.google-apps.folder".equalsIgnoreCase(_driveEntry.getMimeType());
        final Long fileSize = _driveEntry.getSize();
        // A null size is stored as -1, so callers get -1 instead of a missing value.
        _fileSize = (fileSize == null) ? -1 : fileSize;
    }

    /**
     * Static accessors that let the anonymous tasks and RenameAction read an entry's record and
     * account.
     */
    public static File getDriveEntry(GDriveAccountEntry ae)
    {
        return ae._driveEntry;
    }
    public static GoogleAccount2 getAccountOf(GDriveAccountEntry ae)
    {
        return ae._account;
    }

    @Override
    public boolean isDirectory()
    {
        return _isDirectory;
    }

    // FileEntry asks isRoot whether an entry is a folder.
    @Override
    public boolean isRoot()
    {
        return _isDirectory;
    }

    @Override
    public boolean canDelete()
    {
        // Deletion needs both the edit capability and ownership by the signed-in user, so a shared
        // file that is editable but owned by someone else reports false.
        return _driveEntry.getCapabilities().getCanEdit()
                && _driveEntry.getOwnedByMe();
    }

    @Override
    public void loadEntry() throws IOException
    {
        final GDriveAccountEntry entry = this;
        // The update body has only the trashed flag set, so the item moves to the Drive trash and
        // its other metadata is left as it is.
        ThrowingFunction trashTask = new ThrowingFunction()
        {
            @Override
            public Object apply(Object obj) throws Throwable
            {
                DriveService driveService = (DriveService) obj;
                File driveEntry = getDriveEntry(entry);

                // mark the file as trashed on the drive
                String fileId = driveEntry.getId();
                File trashedEntry = new File();
                trashedEntry.setTrashed(Boolean.TRUE);
                driveService.driveApi.files().update(fileId, trashedEntry).execute();
                return null;
            }
        };

        // The null that the task returns is discarded.
        _account.executeTask(true, trashTask);
    }

    @Override
    public Bitmap loadThumbnail(final int width, final int height)
    {
        try
        {
            final GDriveAccountEntry entry = this;
            ThrowingFunction loadThumbnailFunction = new ThrowingFunction()
            {
                @Override
                public Object apply(Object object) throws Throwable
                {
                    DriveService driveService = (DriveService) object;
                    File driveEntry = getDriveEntry(entry);

                    Bitmap retBitmap = null;

                    // The larger requested side sets the square thumbnail size. For example,
                    // 96x128 gives 128 and the size token s128.
                    int size = Math.max(width, height);

                    String thumbnailLink = driveEntry.getThumbnailLink();
                    Set<String> queryParameters = Uri.parse(thumbnailLink).getQueryParameterNames();
                    // Links that have a query string get their sz parameter rewritten; other links
                    // are assumed to carry the size after their last '='.
                    if (queryParameters.size() > 0)
                    {
                        // oldUri keeps the original query so its values can be read, because
                        // newUri has its query cleared and is rebuilt one parameter at a time in
                        // the order getQueryParameterNames yields them.
                        Uri oldUri = Uri.parse(thumbnailLink).buildUpon().build();
                        Uri.Builder newUri = Uri.parse(thumbnailLink).buildUpon().clearQuery();

                        for (String param : queryParameters)
                        {
                            String paramValue;
                            // Only sz is replaced, with the s-prefixed size token. Every other
                            // parameter keeps its first value, and a repeated name is written back
                            // once.
                            if (param.equals("sz"))
                                paramValue = "s" + size;
                            else
                                paramValue = oldUri.getQueryParameter(param);
                            newUri.appendQueryParameter(param, paramValue);
                        }
                        thumbnailLink = newUri.build().toString();
                    }
                    else
                    {
                        // Keeps everything up to and including the character after the last '=',
                        // then appends the size, so a tail like img=s220 with size 128 becomes
                        // img=s128.
                        thumbnailLink = "" + thumbnailLink.subSequence(0, thumbnailLink.lastIndexOf('=') + 2) + size;
                    }

                    // The download is attempted only for a non-empty link; otherwise the task
                    // returns null.
                    if (thumbnailLink != null && thumbnailLink.length() > 0)
                    {
                        GenericUrl downloadUrl = new GenericUrl(thumbnailLink);

                        // The GET request is built from the Drive client's own request factory, so
                        // it uses the same request setup as the other Drive calls.
                        InputStream responseStream = driveService.driveApi.getRequestFactory().buildGetRequest(downloadUrl).execute().getContent();
                        try
                        {
                            // decodeStream returns null when the bytes are not a decodable image,
                            // and that null goes back to the caller; the finally block closes the
                            // stream in every case.
                            retBitmap = BitmapFactory.decodeStream(responseStream);
                        }
                        finally
                        {
                            if (responseStream != null)
                                responseStream.close();
                        }
                    }

                    return retBitmap;
                }
            };

            // An IOException from the account call falls through to the null return below.
            Bitmap retBitmap = (Bitmap) _account.executeTask(true, loadThumbnailFunction);
            return retBitmap;
        }
        catch (IOException e)
        {
            getFileName();
        }

        return null;
    }

    @Override
    public String getFileName()
    {
        return _driveEntry.getName();
    }

    // FileEntry's name for the stored file name.
    @Override
    public String getParentId()
    {
        return getFileName();
    }

    @Override
    public InputStream openContent() throws IOException
    {
        // Delegates to getContentStream, so both methods open the same download.
        return getContentStream();
    }

    @Override
    public InputStream getContentStream() throws IOException
    {
        final GDriveAccountEntry entry = this;
        ThrowingFunction openInputStreamFunction = new ThrowingFunction()
        {
            @Override
            public Object apply(Object obj) throws Throwable
            {
                DriveService driveService = (DriveService) obj;
                File driveEntry = getDriveEntry(entry);
                // The stream is returned unread, so closing it is left to whoever called
                // openContent or getContentStream.
                InputStream retInputStream = driveService.openDownloadStream(driveEntry);
                return retInputStream;
            }
        };

        InputStream retInputStream = (InputStream) _account.executeTask(true, openInputStreamFunction);
        return retInputStream;
    }

    @Override
    public BaseAccount getAccount()
    {
        return _account;
    }

    @Override
    public CharSequence getDescription()
    {
        // A description that is null, empty or only whitespace falls back to the superclass text;
        // otherwise the trimmed text is returned.
        String description = _driveEntry.getDescription();
        if (description != null)
        {
            description = description.trim();
            if (!description.isEmpty())
                return description;
        }

        return super.getDescription();
    }

    @Override
    public String getMimeType()
    {
        // Folders report no mime type.
        if (_isDirectory)
            return null;

        if (_mimeType == null)
        {
            final String mime = _driveEntry.getMimeType();
            // Drive types listed in EXPORT_MIME_TYPES use their export type and all others fall
            // back to the superclass. The first result is cached for later calls.
            final String expMime = DriveService.EXPORT_MIME_TYPES.get(mime);
            _mimeType = (expMime == null) ? super.getMimeType() : expMime;
        }
        return _mimeType;
    }

    @Override
    public long getTimestamp()
    {
        // DateTime.getValue gives milliseconds since the epoch.
        return _driveEntry.getModifiedTime().getValue();
    }

    @NonNull
    @Override
    public Uri getUri()
    {
        return _uri;
    }

    @Override
    public boolean isFavorite()
    {
        // True only for items that are not folders and for which Drive provides a thumbnail link.
        return !_isDirectory
                && _driveEntry.getThumbnailLink() != null;
    }

    @Override
    public String getDetail()
    {
        // Exposes the Drive file id.
        return _driveEntry.getId();
    }

    @Override
    public void applyRename(String newName) throws Throwable
    {
        Callable<File> callable = new RenameAction(this, newName);

        // If runAndWait throws, the two assignments below are skipped, so the record and the URI
        // stay as they were.
        File entry = ThreadedCallable.runAndWait(callable);
        _driveEntry = entry;
        // The URI is rebuilt from the new record so that it matches the renamed item.
        _uri = DriveService.buildFileUri(_parentUri, _driveEntry);
    }

    // FileEntry's name for "can rename" (as BoxAccountEntry).
    @Override
    public boolean isSelected()
    {
        // Missing capabilities or a null canRename is reported and treated as not renameable, which avoids
        // unboxing a null.
        if(_driveEntry.getCapabilities() == null || _driveEntry.getCapabilities().getCanRename() == null) {
            Debug.assertFailed();
            return false;
        }else{
            return _driveEntry.getCapabilities().getCanRename();
        }
    }

    @Override
    public String getTag2()
    {
        // The extension is resolved in order: first the extension of the Drive export type, then
        // the extension of the Drive mime type when it disagrees with the superclass tag, and
        // finally the superclass tag.
        final String mime = _driveEntry.getMimeType();
        final String expMime = DriveService.EXPORT_MIME_TYPES.get(mime);
        final String tag = MimeUtils.getExtensionFromMime(expMime);
        if (!TextUtils.isEmpty(tag))
            return tag;
        
        final String baseTag = super.getTag2();
        if (!TextUtils.isEmpty(mime)) // The first fall back should be the drive type and not our own extensions
        {
            // If our extension does not match the type returned by google drive, we use the mime type received from google drive
            if (!"application/octet-stream".equals(mime) // Generic mime types start with our extensions first
                    && !mime.equals(MimeUtils.getMimeFromExtension(baseTag))
                    && !"xapk".equals(baseTag))
            {
                // For example, with Drive mime application/pdf and a superclass tag of txt, the
                // two types differ, so the extension that MimeUtils gives for the pdf type is used
                // if it has one.
                final String mimeTag = MimeUtils.getExtensionFromMime(mime);
                if (!TextUtils.isEmpty(mimeTag))
                    return mimeTag;
            }
            // Otherwise our own extension is used
        }

        return baseTag;
    }

    @Override
    public long getLastUsedTime()
    {
        // Returns the size captured at construction, which is -1 when Drive gave none; a rename
        // does not refresh it.
        return _fileSize;
    }

    public boolean isRemoteEntry()
    {
        return true;
    }

    /** FileEntry's "can copy": the drive's files and folders can (as DorleRiaListEntry). */
    @Override
    public boolean isTrashed()
    {
        return true;
    }

    /**
     * Renames owner's Drive file to newName (through DriveFileTask) and returns the renamed file.
     */
    public static final class RenameAction implements Callable<File>
    {
        /**
         * The entry whose account runs the update, and the requested new name.
         */
        public final GDriveAccountEntry owner;
        public final String newName;

        public RenameAction(GDriveAccountEntry owner, String newName)
        {
            this.owner = owner;
            this.newName = newName;
        }

        @Override
        public File call() throws Exception
        {
            // The whole action is passed to DriveFileTask. The File that the account's executeTask
            // returns becomes the result of call, and applyRename stores it.
            final DriveFileTask updateTask = new DriveFileTask(this);
            return (File) getAccountOf(owner).executeTask(true, updateTask);
        }
    }
}
