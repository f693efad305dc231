/*
 * An abstract provider base. onCreate initializes the application and, once per process, fills the
 * static authority "<package>.dataprovider" and a UriMatcher. getType gives the same item MIME
 * type for every URI. insert returns null and update returns 0 without storing anything.
 */
package e.k.remotefiles;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;

import app.core2.BaseApplication;

public abstract class RemoteFilesProvider extends ContentProvider {

    public static String authority;
    public static UriMatcher uriMatcher;

    @Override
    public String getType(Uri uri) {
        // For a package named p, this returns "vnd.android.cursor.item/vnd.p.dataprovider.item".
        // Before onCreate has run, authority is null and its place in the string reads "null".
        return "vnd.android.cursor.item/vnd." + authority + ".item";
    }

    @Override
    public boolean onCreate() {
        BaseApplication.initApp(getContext());

        // authority and uriMatcher are static, so every instance in the process shares them. The
        // null check makes this setup run only on the first onCreate.
        if(uriMatcher == null) {
            authority = BaseApplication.get().getPackageName() + ".dataprovider";
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

            // Each pattern gets its own match code. "*" matches any single path segment.
            uriMatcher.addURI(authority, "*/*/*", 196608);
            uriMatcher.addURI(authority, "*/*", 131072);
            uriMatcher.addURI(authority, "*/", 65536);

            Uri newUri = Uri.parse("content://" + authority);
        }

        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
