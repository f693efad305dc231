/*
 * Holds the data common to every home tile and resolves its URI on demand. For a drive URI with no
 * path, the first resolve while signed in appends the user name and stores it back into uri.
 */
package app.melvetor.home;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.backup.FileOps;
import app.core2.BaseApplication;

/**
 * Base for all home tiles. tag is never null and starts as a placeholder until set.
 */
public abstract class HomeItem {
    public String title;
    public int iconResId;
    public Uri uri;
    @Nullable public Bundle extras;
    @NonNull
    public String tag = "wtf-null";
    public boolean hidden = false;

    public Uri resolveUri() {
        // The stored uri is overwritten, so later calls return the extended URI unchanged because
        // its path is then non-null.
        if (FileOps.isDriveUri(uri) && uri.getEncodedPath() == null && BaseApplication.getLoginService().isSignedIn())
            uri = Uri.withAppendedPath(uri, BaseApplication.getLoginService().getUserName());

        return uri;
    }

    @Override
    public String toString() {
        return title + "    " + resolveUri();
    }
}
