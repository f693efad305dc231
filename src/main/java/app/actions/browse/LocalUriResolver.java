/*
 * Resolves folder URIs for storage-access operations. A library URI for a local folder is mapped
 * onto a plain file URI, and every other URI is returned unchanged.
 */
package app.actions.browse;

import android.net.Uri;

import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp;

import app.ribbon.viewoptions.OneShotResult;

import kotlin.jvm.internal.Intrinsics;

public final class LocalUriResolver extends OneShotResult implements FolderAndEntriesSafOp.FolderUriResolver {
    // Turns a library URI whose last segment starts with "local:" into a file:// URI
    @Override
    public Uri convertUri(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        // Only the lib scheme is rewritten. Any other scheme falls through and is returned as
        // given, as does a lib URI whose last segment is null or lacks the prefix.
        if (Intrinsics.areEqual(uri.getScheme(), "lib")) {
            String lastPathSegment = uri.getLastPathSegment();
            if (lastPathSegment != null && lastPathSegment.startsWith("local:")) {
                String segment = uri.getLastPathSegment();
                Intrinsics.checkNotNull(segment);
                Intrinsics.checkNotNullExpressionValue(segment, "uri.lastPathSegment!!");
                String path = segment.substring(6);
                Intrinsics.checkNotNullExpressionValue(path, "(this as java.lang.String).substring(startIndex)");
                uri = Uri.parse(Intrinsics.stringPlus("file://", path));
                Intrinsics.checkNotNullExpressionValue(uri,
                        "parse(IListEntry.FILE_URI + uri.lastPathSegment!!.substring(LibraryLoader2.LOCAL_ROOT_ID_PREF.length))");
            }
        }
        return uri;
    }
}
