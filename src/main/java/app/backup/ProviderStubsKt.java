/*
 * Static helpers that take a FileOps.UriResolver along with a URI or an entry, but none of them
 * uses its arguments. The void methods do nothing; listChildren, findFile and listFiles return
 * null, and exists returns false.
 */
package app.backup;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.accounts.files.FileEntry;

import com.fenlerel.android.ui.Debug;

import java.util.List;

public final class ProviderStubsKt {

    public static void notifyChanged(FileOps.UriResolver uriResolver, Uri uri) {
        //STUB
    }

    @Nullable
    public static FileEntry[] listChildren(FileOps.UriResolver uriResolver, Uri uri, boolean b, String action) throws Throwable {
        //STUB
        return null;
    }

    public static boolean exists(FileOps.UriResolver uriResolver, Uri uri) {
        //STUB
        return false;
    }

    @Nullable
    public static MimeTypeInfo findFile(FileOps.UriResolver uriResolver, Uri uri) {
        //STUB
        return null;
    }

    @Nullable
    public static List listFiles(FileOps.UriResolver uriResolver, Uri uri) {
        //STUB
        return null;
    }

    public static void deleteFile(FileOps.UriResolver uriResolver, FileEntry fileEntry) {
        //STUB
    }

    /**
     * Callers get no list back: the call always throws the assertion error built by Debug.
     */
    @NonNull
    public static List getRemoteFiles(FileOps.UriResolver uriResolver) {
        //STUB
        throw Debug.newAssertionError();
    }

    public static void renameFile(FileOps.UriResolver uriResolver, Uri uri1, Uri toDir, String newName) {
        //STUB
    }

}
