/*
 * Lists every item of a Box folder and returns them as a FileEntry array. The folder id is the
 * URI's wildcard suffix, or "0" when absent. A FolderPager over the folder API is drained by
 * collectAll, and each item becomes a BoxAccountEntry whose parent is the URI.
 */
package app.about;

import android.net.Uri;

import app.accounts.files.FileEntry;
import app.box.content.BoxContentHelper;
import app.box.content.FolderPager;
import app.errors.ErrorUtils;

import cloud.zalneren.tasks.ThrowingFunction;

import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxItem;
import com.fenlerel.box.BoxAccountEntry;
import com.fenlerel.office.AccountMethods;

import java.util.List;
import java.util.Objects;

public final class BoxFolderLister implements ThrowingFunction {

    public final Uri uri;

    public BoxFolderLister(Uri uri) {
        this.uri = uri;
    }

    @Override
    public final Object apply(Object o) throws BoxException {
        BoxContentHelper boxFolder = (BoxContentHelper) o;
        AccountMethods.Hooks hooks = AccountMethods.hooks;
        Objects.requireNonNull(boxFolder);
        String folderId = ErrorUtils.getWildcardSuffix(uri);

        if (folderId == null) {
            folderId = "0";
        }

        BoxApiFolder folderApi = boxFolder.getFolderApi();
        FolderPager p = new FolderPager(folderApi, folderId);

        List items = BoxContentHelper.collectAll(p);
        // A null list from collectAll yields an empty array rather than an exception, with count 0
        // and length 0.
        int count = items != null ? items.size() : 0;
        FileEntry[] entries = new FileEntry[count];

        for (int i = 0; i < count; i++) {
            BoxItem item = (BoxItem) items.get(i);
            entries[i] = new BoxAccountEntry(boxFolder.account, uri, item);
        }

        return entries;
    }

}
