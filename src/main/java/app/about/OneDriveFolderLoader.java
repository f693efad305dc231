/*
 * Lists the children of the OneDrive folder at uri and returns them as OneDriveAccountEntry
 * objects. The uploader resolves the uri first. OneDriveUploader.collectAllItems then gathers the
 * items, using an ItemRequestResolver bound to the same uploader.
 */
package app.about;

import android.net.Uri;

import cloud.zalneren.tasks.ThrowingFunction;
import app.onedrive.ItemRequestResolver;
import app.onedrive.OneDriveUploader;
import e.l.a.d.o_2;
import e.l.a.d.t;
import e.l.a.d.v;
import e.l.a.f.d_2;

import com.fenlerel.office.AccountMethods;
import com.fenlerel.onedrive.OneDriveAccountEntry;

import java.util.ArrayList;
import java.util.List;

public class OneDriveFolderLoader implements ThrowingFunction<OneDriveUploader, Object> {
    public final Uri uri;

    public OneDriveFolderLoader(AccountMethods methods, Uri uri) {
        this.uri = uri;
    }

    @Override
    public Object apply(OneDriveUploader uploader) throws Throwable {
        d_2 itemRequest = uploader.resolveItem(uri);
        String childrenExpand = itemRequest.c("children");
        o_2 client = itemRequest.a_4;
        List options = new ArrayList<>();
        List<t> items = OneDriveUploader.collectAllItems(new v(childrenExpand, client, options).e(), new ItemRequestResolver(uploader));
        // A null item list yields an empty array, not an error.
        int size = items != null ? items.size() : 0;
        OneDriveAccountEntry[] entries = new OneDriveAccountEntry[size];

        for (int i = 0 ; i < size ; i++) {
            t item = items.get(i);
            // Each entry is built with the uploader's account and the listed folder's uri.
            OneDriveAccountEntry entry = new OneDriveAccountEntry(uploader.account, uri, item);
            entries[i] = entry;
        }
        return entries;
    }
}
