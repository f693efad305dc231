/*
 * Function that, given a BoxContentHelper, finds the folder folderName inside the folder whose ID
 * is the uri's suffix. If the folder is absent, it creates it there. The result is returned as a
 * BoxAccountEntry under the unchanged uri.
 */
package app.about;

import android.net.Uri;

import app.errors.ErrorUtils;
import app.box.content.BoxContentHelper;
import cloud.zalneren.tasks.ThrowingFunction;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFolder;
import com.fenlerel.box.BoxAccountEntry;

public final class BoxFolderLoader implements ThrowingFunction {
    public final Uri uri;
    public final String folderName;

    public BoxFolderLoader(Uri uri, String folderName) {
        this.uri = uri;
        this.folderName = folderName;
    }

    @Override
    public final Object apply(Object o) throws BoxException {
        BoxContentHelper helper = (BoxContentHelper) o;
        String id = ErrorUtils.getWildcardSuffix(uri);
        if (id == null) {
            // No suffix falls back to the root folder ID "0".
            id = "0";
        }
        // A null result here triggers a create request that asks for the same item fields the
        // helper uses.
        BoxFolder folder = helper.findItem(id, folderName, "folder", BoxFolder.class);
        // create the folder when it is not there yet
        BoxFolder result = folder == null
                ? helper.getFolderApi().getCreateRequest(id, folderName).setFields(BoxContentHelper.itemFields).send()
                : folder;
        return new BoxAccountEntry(helper.account, uri, result);
    }
}
