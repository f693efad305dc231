package app.about;

import android.net.Uri;

import app.errors.ErrorUtils;
import app.box.content.BoxContentHelper;
import cloud.zalneren.tasks.ThrowingFunction;

import java.io.IOException;

/**
 * Function that, given a BoxContentHelper, opens a download stream for the Box item whose ID is
 * the uri's suffix, or ID "0" when the uri has none.
 */
public final class BoxRootLoader implements ThrowingFunction {
    public final Uri uri;

    public BoxRootLoader(Uri uri) {
        this.uri = uri;
    }

    @Override
    public final Object apply(Object o) throws IOException {
        BoxContentHelper helper = (BoxContentHelper) o;
        String id = ErrorUtils.getWildcardSuffix(uri);
        return helper.openDownloadStream(id == null ? "0" : id);
    }
}
