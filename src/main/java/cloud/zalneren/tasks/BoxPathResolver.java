/*
 * Rebuilds a full Box account Uri for an item known only by the id after the wildcard in a Uri. It
 * climbs the item's parent folders, recording a name*id segment for each level, and appends those
 * segments root first to the account's base Uri.
 */
package cloud.zalneren.tasks;

import android.net.Uri;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxItem;

import app.box.content.BoxContentHelper;
import app.errors.ErrorUtils;
import app.helpers.AppHelpers;

import java.util.ArrayDeque;
import java.util.Deque;

public final class BoxPathResolver implements ThrowingFunction<BoxContentHelper, Uri> {

    public final Uri uri;

    public BoxPathResolver(Uri uri_) {
        uri = uri_;
    }

    @Override
    public final Uri apply(BoxContentHelper helper) throws BoxException {

        Uri absoluteBase = helper.account.toUri();
        if (absoluteBase == null) {
            throw AppHelpers.createIllegalState();
        }

        final String suffix = uri != null ? ErrorUtils.getWildcardSuffix(uri) : null;
        if (suffix == null) {
            return absoluteBase;
        }

        BoxItem item;
        // If the file lookup throws BoxException, the id is tried as a folder; if that also fails,
        // its exception leaves apply.
        try {
            item = helper.getFile(suffix);
        } catch (BoxException e) {
            item = helper.getFolder(suffix);
        }
        String parentId = BoxContentHelper.getParentId(item);

        Deque<String> reverse = null;

        String current = suffix;
        // Each pass records the current item as name*id and moves to its parent; the item whose
        // parent id is null is never recorded. Example: file F (id 7) in folder A (id 3), whose
        // parent 0 has a null parent, yields F*7 then A*3.
        while (parentId != null) {
            final String son = AppHelpers.concatWithChar(item.getName(), '*', current);
            if (reverse == null) {
                reverse = new ArrayDeque<>();
            }
            reverse.addLast(son);

            current = parentId;

            item = helper.getFolder(parentId);
            parentId = BoxContentHelper.getParentId(item);
        }

        // pollLast reverses the walk, so the example appends A*3 and then F*7. With no segments
        // the base Uri is returned unchanged.
        Uri r = absoluteBase;
        if (reverse != null) {
            Uri.Builder builder = r.buildUpon();
            while (!reverse.isEmpty()) {
                builder.appendPath(reverse.pollLast());
            }
            r = builder.build();
        }

        return r;
    }
}
