/*
 * Base file cache for content Uris. Keys are the Uri string, freshness comes from the content
 * resolver's date_modified column, and data is read through FileOps. Subclasses pass a cache name
 * to the constructor and may change the key or the suffix.
 */
package app.cache2;

import android.database.Cursor;
import android.net.Uri;

import com.fenlerel.util.IoUtils;
import app.backup.FileOps;
import app.core2.BaseApplication;
import app.cache3.FileCache;

import java.io.IOException;
import java.io.InputStream;

public class UriCache extends FileCache {
    public static final String[] columns = new String[] {
            "date_modified",
            "_size"
    };

    @Override
    public String getKeyString(Uri uri) {
        return uri.toString();
    }

    @Override
    public long getRemoteTimestamp(Uri uri) {
        Cursor c = null;

        try {
            c = BaseApplication.get().getContentResolver().query(uri, columns, null, null, null);

            // Only the first row is read. A null cursor, no rows, a missing date_modified column
            // or any thrown exception all end in -1.
            if (c != null && c.moveToNext()) {
                if (c.getColumnIndex("date_modified") != -1) {
                    return c.getLong(c.getColumnIndex("date_modified"));
                }
            }
        } catch (Exception e) {
            // no timestamp available, -1 is returned below
        } finally {
            IoUtils.closeQuietly(c);
        }

        return -1;
    }

    @Override
    public InputStream openStream(Uri uri) throws IOException {
        // IOExceptions pass through unchanged, and any other exception is wrapped, so callers only
        // ever handle IOException.
        try {
            return FileOps.openInputStream3(uri);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public UriCache(String name) throws IOException {
        super(name);
    }
}
