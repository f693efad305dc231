package com.fenlerel.libfilemng.entry;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;

import app.backup.FileOps;
import e.k.p0.callbacks2.ContentEntryRunnable;
import e.k.p0.callbacks2.ContentQueryHelper;
import app.core2.BaseApplication;
import app.ribbon.viewoptions.DirLoader;
import app.tasks.BgThread;
import net.ixrino.NetworkUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

public class ContentEntry extends BaseEntry
{
    /**
     * MIME values that say nothing about the content. fillFromCursor never stores them, so
     * getMimeType falls back to the base class for such items.
     */
    public static final Set<String> UNKNOWN_MIME_TYPES = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(
                    "unknown/unknown",
                    "application/binary",
                    "application/octet-stream")));

    /**
     * Not final because loadFallbackProperties can replace the whole record. Until a query fills
     * it, name is null and the numbers are 0.
     */
    @NonNull
    private FileProperties _fileProperties = new FileProperties();
    @NonNull
    private final Uri _contentUri;
    /**
     * Null until the first getUri call. After that it holds either the resolved URI or the content
     * URI itself.
     */
    private Uri _realUri;

    @Deprecated
    public ContentEntry(@NonNull Uri contentUri, @NonNull Executor executor) {
        // The entry expects a URI with the "content" scheme; the other methods pass _contentUri
        // straight to the resolver.
        Debug.check("content".equals(contentUri.getScheme()));
        _contentUri = contentUri;

        boolean nonNullExecutor = (executor != null);

        try {
            // With an executor, the query is handed to a QueryTask, so the properties may still be
            // unset when the constructor returns.
            if (Debug.check(nonNullExecutor))
                new MetadataQuery().runQuery(executor);
            else
                queryProperties();
        } catch(IllegalArgumentException e) {
            // An IllegalArgumentException, including one from queryProperties' second resolver
            // query, gives a placeholder name, the size from FileOps and the current time. Any
            // other failure is only logged, which leaves the name null and the numbers 0.
            Debug.logException(e);
            _fileProperties.name = "Unknown";
            _fileProperties.size = FileOps.getContentSize(contentUri);
            _fileProperties.lastModified = System.currentTimeMillis();
        } catch(Throwable e) {
            Debug.logException(e);
        }
    }

    public ContentEntry(@NonNull Uri contentUri) {
        Debug.check("content".equals(contentUri.getScheme()));
        _contentUri = contentUri;

        try {
            // Nothing is passed in here: queryProperties always runs on the calling thread. If it
            // runs fillFromCursor's fallback, that also runs on this thread.
            queryProperties();
        } catch(IllegalArgumentException e) {
            _fileProperties.name = "Unknown";
            _fileProperties.size = FileOps.getContentSize(contentUri);
            _fileProperties.lastModified = System.currentTimeMillis();
        } catch(Throwable e) {
            Debug.logException(e);
        }
    }

    /**
     * Builds QueryParams for this entry's content URI. The projection has three columns and no
     * MIME type, so fillFromCursor never sets mimeType on this path.
     */
    public class MetadataQuery extends ContentQueryHelper
    {
        public final ContentEntry entry = ContentEntry.this;
        public String[] columns = {
                MediaStore.MediaColumns.DATE_MODIFIED,
                OpenableColumns.SIZE,
                OpenableColumns.DISPLAY_NAME
        };
        public String[] selectionArgs = {};

        public void runQuery(Executor executor) {
            Uri uri = getContentUri(ContentEntry.this);
            ContentQueryHelper.QueryParams params = new ContentQueryHelper.QueryParams();
            params.helper = this;
            params.uri = uri;
            params.projection = columns;
            params.selection = null;
            params.selectionArgs = selectionArgs;
            params.sortOrder = null;
            params.extra = null;
            params.retryCount = 0;
            params.operation = 1;
            // With no executor, the query runs inline and deliverResult is called at once with the
            // same params.
            if (executor != null)
            {
                ContentQueryHelper.QueryTask queryTask = new ContentQueryHelper.QueryTask();
                queryTask.executeOnExecutor(executor, params);
            }
            else
            {
                ContentQueryHelper.execute(params);
                deliverResult(params);
            }
        }
    }

    /**
     * Reads only the first row and matches columns by name, so column order does not matter and
     * unknown or missing columns are skipped. An empty display name is stored as null.
     */
    public final void fillFromCursor(Cursor cursor, boolean fromBgThread, long currentTimeMillis) {
        Debug.checkSilently(fromBgThread && NetworkUtils.isOnMainThread());
        if (cursor != null && cursor.moveToFirst()) {
            String str;
            int length = cursor.getColumnCount();
            for (int i = 0; i < length; i++) {
                switch (cursor.getColumnName(i)) {
                    case OpenableColumns.DISPLAY_NAME:
                        str = DirLoader.nullIfEmpty(cursor.getString(i));
                        _fileProperties.name = str;
                        break;
                    case OpenableColumns.SIZE:
                        _fileProperties.size = cursor.getLong(i);
                        break;
                    case MediaStore.MediaColumns.DATE_MODIFIED:
                        // DATE_MODIFIED is in seconds and is scaled to milliseconds, for example
                        // 1234 becomes 1234000. It is only taken while no positive time is stored
                        // yet.
                        if (_fileProperties.lastModified <= 0) {
                            _fileProperties.lastModified = cursor.getLong(i) * 1000;
                        }
                        break;
                    case MediaStore.MediaColumns.MIME_TYPE:
                        String mime_type = cursor.getString(i);
                        if (!UNKNOWN_MIME_TYPES.contains(mime_type))
                            _fileProperties.mimeType = mime_type;
                        break;
                }
            }

            // A negative currentTimeMillis turns this fallback off. Otherwise it applies only when
            // the row gave no positive time.
            if (currentTimeMillis >= 0 && _fileProperties.lastModified <= 0)
                _fileProperties.lastModified = currentTimeMillis;
        }

        // On API 21 and up, a still-missing name hands this entry to a ContentEntryRunnable. It
        // runs inline when the caller says it is already on a background thread, otherwise on a
        // new BgThread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (_fileProperties.name == null) {
                ContentEntryRunnable contentEntryRunnable = new ContentEntryRunnable(this);
                if (fromBgThread) {
                    contentEntryRunnable.run();
                } else {
                    new BgThread(contentEntryRunnable).start();
                }
            }
        }
    }

    /**
     * A FileOps result replaces the record only if it carries a name. Otherwise only the name is
     * set to "Unknown" and the other fields keep their values. The URI is reported unless its
     * authority ends with ".RemoteFiles".
     */
    public void loadFallbackProperties() {
        FileProperties props = FileOps.queryFileProperties(_contentUri);
        if (props != null && props.name != null) {
            _fileProperties = props;
        } else {
            String authority = _contentUri.getAuthority();
            if (authority == null || !authority.endsWith(".RemoteFiles")) {
                Debug.reportMessage(_contentUri.toString());
            }
            _fileProperties.name = "Unknown";
        }
    }

    @Override
    public void loadEntry() {
        throw new UnsupportedOperationException();
    }

    @NonNull
    @Override
    public Uri getUri() {
        // Resolved once. A null from resolveContentUri is cached as the content URI, so later
        // calls never retry.
        if(_realUri != null) {
            return _realUri;
        } else {
            Uri tmp = FileOps.resolveContentUri(_contentUri, false);
            if(tmp != null) {
                _realUri = tmp;
            } else {
                _realUri = _contentUri;
            }

            return _realUri;
        }
    }

    /**
     * Returns the display name, which is null if no query or fallback has set it.
     */
    @Override
    public String getParentId() {
        return _fileProperties.name;
    }

    @Override
    public boolean isRoot() {
        return false;
    }

    @Override
    public boolean isReadable() {
        return false;
    }

    @Override
    public boolean isTrashed() {
        return false;
    }

    @Override
    public long getTimestamp() {
        return _fileProperties.lastModified;
    }

    /**
     * Returns the size in bytes taken from the SIZE column.
     */
    @Override
    public long getLastUsedTime() {
        return _fileProperties.size;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public String getMimeType() {
        String mimeType = _fileProperties.mimeType;
        if(mimeType != null) {
            return mimeType;
        } else {
            return super.getMimeType();
        }
    }

    @Override
    public InputStream openContent() throws IOException {
        // FileNotFoundException passes through unchanged. Every other throwable is reported and
        // wrapped, so callers only ever see IOExceptions.
        try {
            return BaseApplication.get().getContentResolver()
                    .openInputStream(_contentUri);
        } catch(FileNotFoundException e) {
            throw e;
        } catch(Throwable t) {
            Debug.reportException(t);
            throw new IOException(t);
        }
    }

    /**
     * Static accessor that MetadataQuery uses to get the URI to query.
     */
    public static Uri getContentUri(ContentEntry contentEntry) {
        return contentEntry._contentUri;
    }

    /**
     * Plain mutable holder. lastModified is in milliseconds, and 0 means unknown to
     * fillFromCursor.
     */
    public static class FileProperties {
        public String name;
        public long lastModified;
        public long size;
        public String mimeType;

        @Override
        public String toString() {
            return new StringBuilder("name:")
                    .append(name).append("   ")
                    .append("mtime:").append(lastModified).append("   ")
                    .append("size:").append(size).append("   ")
                    .append("mime:").append(mimeType)
                    .toString();
        }
    }


    public final void queryProperties() {
        // The current time is the last-resort timestamp if the document query below gives nothing.
        long lastModified = System.currentTimeMillis();

        // The first query asks only for the document's last-modified column. Any failure is
        // ignored and the current time is kept.
        try {
            ContentResolver resolver = BaseApplication.get().getContentResolver();
            String[] columns = new String[]{DocumentsContract.Document.COLUMN_LAST_MODIFIED};
            Cursor tmpCursor = resolver.query(_contentUri, columns, null, new String[0], null);
            if (tmpCursor != null) {
                try {
                    if (tmpCursor.moveToFirst())
                        lastModified = tmpCursor.getLong(0);
                } finally {
                    tmpCursor.close();
                }
            }
        } catch (Throwable e) {
            // forget it
        }

        ContentResolver resolver = BaseApplication.get().getContentResolver();
        String[] columns = {
                MediaStore.MediaColumns.DATE_MODIFIED,
                OpenableColumns.SIZE,
                OpenableColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE,
                };
        String selection = null;
        String[] selectionArgs = {};
        String sortOrder = null;

        // Unlike the first query, this one is not guarded. A failure here propagates to the
        // constructor, where an IllegalArgumentException leads to the "Unknown" placeholder.
        Cursor cursor =
                resolver.query(_contentUri,
                               columns,
                               selection,
                               selectionArgs,
                               sortOrder);

        try {
            // The document time is passed as the fallback, so DATE_MODIFIED from this cursor wins
            // when it is positive. The finally closes the cursor even if fillFromCursor throws.
            fillFromCursor(cursor, true, lastModified);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
