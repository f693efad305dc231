/*
 * Keeps local copies of archive content under the "zip_cache" name, reading each copy from its URI
 * and checking freshness against the content resolver's date_modified column. One shared instance
 * is created on the first getInstance call and reused after that.
 */
package com.fenlerel.archive.zip;

import android.database.Cursor;
import android.net.Uri;

import app.core2.BaseApplication;
import com.fenlerel.cache.FileCache;
import com.fenlerel.libfilemng.UriOps;

import java.io.IOException;
import java.io.InputStream;

public final class DateModifiedCache extends FileCache
{

    private static DateModifiedCache instance;

    private DateModifiedCache()
    {
        super("zip_cache");
    }

    public static DateModifiedCache getInstance()
    {
        if (instance == null)
            instance = new DateModifiedCache();
        return instance;
    }

    @Override
    protected final String getKey(Uri uri)
    {
        // The stored key is the URI text with ".zip" appended.
        return uri.toString() + ".zip";
    }

    @Override
    protected final InputStream openStream(Uri uri) throws IOException
    {
        try {
            return UriOps.openInputStream3(uri);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static final String[] DATE_MODIFIED_PROJECTION = { "date_modified" };

    @Override
    protected final long getRemoteLastModified(Uri uri)
    {
        // Returns -1 when the query yields no cursor or no row, or when it throws. The cursor is
        // closed on every path.
        Cursor cur = null;
        try {
            cur = BaseApplication.get().getContentResolver()
                    .query(uri, DATE_MODIFIED_PROJECTION, null, null, null);
            if (cur == null)
                return -1L;
            if (!cur.moveToNext())
                return -1L;
            Long date = cur.getLong(0);
            return date != null ? date : -1L;
        } catch (Exception e) {
            return -1L;
        } finally {
            if (cur != null)
                cur.close();
        }
    }
}
