/*
 * Resolves a Drive Uri through DriveService, unless its second path segment is the shared-with-me
 * marker; such a Uri is returned exactly as given.
 */
package cloud.zalneren.tasks;

import android.net.Uri;

import app.gdrive.DriveService;
import app.cloud.listing.UriPathUtils;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

public final class SharedPathResolver implements ThrowingFunction<DriveService, Uri> {

    public final Uri uri;

    public SharedPathResolver(Uri uri_) {
        uri = uri_;
    }

    @Override
    public final Uri apply(DriveService ds) throws IOException {
        Objects.requireNonNull(ds);
        List<String> segments = uri.getPathSegments();
        // A Uri with fewer than two segments also takes the resolve path, where the text after the
        // wildcard is resolved with a null map.
        if (segments.size() < 2 ||
                !segments.get(1).equals("Shared with me*shared_with_me")) {

            final java.util.Map<String, Uri> rootId = null;
            return ds.resolveFileUri(rootId, UriPathUtils.getSuffixAfterWildcard(uri));
        }

        return uri;
    }
}
