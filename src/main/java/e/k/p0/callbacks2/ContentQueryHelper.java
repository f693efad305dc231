/*
 * Runs one content-resolver operation described by a QueryParams and hands the outcome back to the
 * helper. QueryTask calls execute() in the background, then passes the filled params to
 * helper.deliverResult() on completion or cancellation. The operation code picks the call: 1
 * query, 2 insert, 3 update, 4 delete. For a query, deliverResult fills the MetadataQuery's entry
 * from the cursor.
 */
package e.k.p0.callbacks2;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import app.core2.BaseApplication;
import com.fenlerel.libfilemng.entry.ContentEntry;

public class ContentQueryHelper {
    /**
     * One request and its outcome: execute writes result into the same object it returns, and
     * helper must be set for QueryTask to deliver it.
     */
    public final static class QueryParams {
        public ContentQueryHelper helper;
        public Uri uri;
        public String[] projection;
        public String selection;
        public String[] selectionArgs;
        public String sortOrder;
        public int operation;
        public int retryCount;

        public Object result;
        public Object extra;
    }

    public static QueryParams execute(QueryParams params) {
        ContentResolver cr = BaseApplication.get().getContentResolver();
        // A code other than 1 to 4 matches no case, so params returns with result unchanged.
        switch (params.operation) {
            case 0x01:
                // query
                Cursor res = null;
                // Any exception from query() is caught, leaving result null.
                try {
                    Cursor cursor = cr.query(params.uri, params.projection,
                            params.selection, params.selectionArgs,
                            params.sortOrder);
                    // getCount() is called while still in execute(), which QueryTask runs in
                    // doInBackground.
                    if (cursor != null)
                        cursor.getCount();
                    res = cursor;
                } catch (Exception ex) {
                }
                params.result = res;
                break;

            case 0x02:
                // insert
                params.result = cr.insert(params.uri, null);
                break;
            case 0x03:
                // update;
                params.result = cr.update(params.uri, null, params.selection, params.selectionArgs);
                break;
            case 0x04:
                // delete
                params.result = cr.delete(params.uri, params.selection, params.selectionArgs);
                break;
        }

        return params;
    }

    /**
     * Reads last_modified from the first row, then moves the cursor back to its earlier position
     * so callers see no change; an empty cursor gives -1.
     */
    private static long readLastModified(Cursor cursor) {
        int pos = cursor.getPosition();
        long value = cursor.moveToFirst()
                ? cursor.getLong(cursor.getColumnIndex("last_modified"))
                : -1L;
        cursor.moveToPosition(pos);
        return value;
    }

    public void deliverResult(QueryParams param) {
        switch (param.operation) {
            case 0x01:
                Cursor cursor = (Cursor) param.result;
                // Throws ClassCastException unless this helper is a ContentEntry.MetadataQuery.
                ContentEntry.MetadataQuery query = (ContentEntry.MetadataQuery) this;
                // getColumnIndex gives -1 for an absent column, so this check keeps
                // readLastModified from reading a missing column; a null cursor also gets -1.
                long lastModified = cursor != null && cursor.getColumnIndex("last_modified") >= 0
                        ? readLastModified(cursor)
                        : -1L;
                query.entry.fillFromCursor(cursor, false, lastModified);
                break;

            case 0x02:
                // insert
                Uri res = (Uri) param.result;
                break;

            case 0x03:
                // update
                int ures = ((Integer) param.result).intValue();
                break;

            case 0x04:
                // delete
                int dres = ((Integer) param.result).intValue();
                break;
        }
    }

    public static class QueryTask extends AsyncTask<QueryParams, Object, QueryParams> {

        @Override
        public QueryParams doInBackground(QueryParams... params) {
            QueryParams param = null;
            if (params != null && params.length > 0)
                param = params[0];

            if (param != null)
                param = ContentQueryHelper.execute(param);
            return param;
        }

        @Override
        public void onCancelled(QueryParams queryParams) {
            if (queryParams != null)
                queryParams.helper.deliverResult(queryParams);
        }

        @Override
        public void onPostExecute(QueryParams queryParams) {
            if (queryParams != null)
                queryParams.helper.deliverResult(queryParams);
        }
    }
}
