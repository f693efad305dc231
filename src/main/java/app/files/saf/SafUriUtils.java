/*
 * Holds a static, nullable URI lookup that takes a folder resolver and a URI, and returns null for
 * every input.
 */
package app.files.saf;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp;

public final class SafUriUtils {
    @Nullable
    public static Uri resolveUri(FolderAndEntriesSafOp.FolderUriResolver uriResolver, Uri uri) {
        return null;
    }
}
