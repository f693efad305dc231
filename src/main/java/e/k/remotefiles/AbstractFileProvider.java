/*
 * A base for read-only content providers in which subclasses supply, for each URI, an input
 * stream, a display name and a size. query answers with one cursor row holding only the requested
 * metadata columns. openFile hands out the read end of a pipe that a PipeFileAccessor fills from
 * openInputStream. delete, insert and update all throw.
 */
package e.k.remotefiles;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base class for read-only providers that stream their data through a pipe.
 */
abstract public class AbstractFileProvider extends ContentProvider {

    /**
     * Created by the first getAccessor call and reused after that, so every openFile call shares
     * one accessor.
     */
    public PipeFileAccessor pipeAccessor;

    public ProviderAccessor getAccessor() throws IOException {
        if(pipeAccessor == null) {
            pipeAccessor = new PipeFileAccessor(this);
        }
        return pipeAccessor;
    }

    abstract public InputStream openInputStream(Uri uri) throws IOException;

    abstract public String getDisplayName(Uri uri) throws Exception;

    abstract public long getSize(Uri uri) throws Exception;

    /**
     * -1 means no modification time is known. Subclasses override this to report a real value.
     */
    public long getDateModified(Uri uri){return -1;}

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // A null projection falls back to these five columns, in this order.
        if (projection == null)
            projection = new String[] {
                    MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.MIME_TYPE,
                    OpenableColumns.DISPLAY_NAME,
                    OpenableColumns.SIZE,
                    MediaStore.MediaColumns.DATE_MODIFIED
            };
        Object[] values = new Object[projection.length];
        // Columns are filled from last to first. Each column sits in its own try, so a failing
        // getter leaves only its own slot null. A column name that matches none of the five also
        // stays null.
        for (int i = projection.length; i > 0; i--)
            try {
                if (OpenableColumns.DISPLAY_NAME.equals(projection[i - 1]))
                    values[i - 1] = getDisplayName(uri);
                else if (OpenableColumns.SIZE.equals(projection[i - 1]))
                    values[i - 1] = getSize(uri);
                else if (MediaStore.MediaColumns.MIME_TYPE.equals(projection[i - 1]))
                    values[i - 1] = getType(uri);
                else if (MediaStore.MediaColumns.DATE_MODIFIED.equals(projection[i - 1]))
                    values[i - 1] = getDateModified(uri);
                else if (MediaStore.MediaColumns.DATA.equals(projection[i - 1]))
                    values[i - 1] = uri.toString();
            } catch (Throwable th) {
                // the column is left empty
            }
        // The capacity hint of 1 matches the single row added below.
        MatrixCursor result = new MatrixCursor(projection, 1);
        result.addRow(values);
        return result;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only "r" is accepted, in any letter case. "w", "rw" and "wt" throw
        // FileNotFoundException.
        if (!"r".equalsIgnoreCase(mode))
            throw new FileNotFoundException();

        try {
            ProviderAccessor accessor = getAccessor();
            return accessor.openPipe(uri);
        }catch (FileNotFoundException f) {
            throw f;
        } catch (Throwable th) {
            th.printStackTrace();
            FileNotFoundException e = new FileNotFoundException(th.toString());
            e.initCause(th);
            throw e;
        }
    }

    //Not supported, read only
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
