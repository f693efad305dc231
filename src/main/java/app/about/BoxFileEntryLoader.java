/*
 * Function that, given a BoxContentHelper, loads the Box item whose ID is the uri's suffix. It
 * wraps the item in a BoxAccountEntry for the helper's account, keyed by the uri without its last
 * path segment.
 */
package app.about;

import android.net.Uri;

import app.errors.ErrorUtils;
import app.box.content.BoxContentHelper;
import cloud.zalneren.tasks.ThrowingFunction;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxItem;
import com.fenlerel.box.BoxAccountEntry;

public final class BoxFileEntryLoader implements ThrowingFunction {
    public final Uri uri;

    public BoxFileEntryLoader(Uri uri) {
        this.uri = uri;
    }

    @Override
    public final Object apply(Object o) throws BoxException {
        BoxContentHelper helper = (BoxContentHelper) o;
        String id = ErrorUtils.getWildcardSuffix(uri);
        if (id == null) {
            // No suffix means Box's root folder ID "0".
            id = "0";
        }
        Uri entryUri = BoxContentHelper.trimLastPathSegment(uri);
        BoxItem item;
        try {
            // A BoxException from the folder lookup makes it retry as a file; a failure there
            // propagates.
            item = helper.getFolder(id);
        } catch (BoxException e) {
            // not a folder, load it as a file
            item = helper.getFile(id);
        }
        return new BoxAccountEntry(helper.account, entryUri, item);
    }
}
