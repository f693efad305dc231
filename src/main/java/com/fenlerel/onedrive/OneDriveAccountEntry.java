/*
 * Wraps one OneDrive item (held as a t) as a file-list entry, tied to its account and the URI of
 * its parent. Every network step runs through _account.execute with a function that receives a
 * OneDriveUploader, whose drive service addresses the item by its f value. The entry URI is built
 * from account, parent and item at construction and rebuilt after each rename, because applyRename
 * swaps in the item the service returns. Thumbnail loading requests a crop size, downloads the
 * matching URL from the first thumbnail set and decodes it, turning any IOException into null.
 */
package com.fenlerel.onedrive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.accounts.files.AccountFileEntry;
import cloud.zalneren.tasks.ThrowingFunction;
import app.onedrive.OneDriveUploader;
import e.k.remotefiles.ThreadedCallable;

import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.office.filesList.FileAlreadyExistsException;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.office.onlineDocs.accounts.OneDriveAccount;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.OneDriveErrorCodes;

import e.l.a.d.n0;
import e.l.a.d.o0;
import e.l.a.d.o_2;
import e.l.a.d.p0;
import e.l.a.d.t;
import e.l.a.e.a0;
import e.l.a.e.b0;
import e.l.a.e.c0;
import e.l.a.f.b;
import e.l.a.f.d_2;
import e.l.a.h.c_2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OneDriveAccountEntry extends BaseEntry implements AccountFileEntry {

    /**
     * Account through which every request of this entry runs; also what getAccount returns.
     */
    @NonNull
    private final OneDriveAccount _account;
    /**
     * Null when the entry has no parent, in which case isDeletable, isTrashed and isSelected all
     * return false.
     */
    @Nullable
    private final Uri _parentUri;
    /**
     * Not final because applyRename replaces it with the item the rename request returns.
     */
    @NonNull
    private t _driveItem;
    /**
     * Kept in step with _driveItem: set in the constructor and rebuilt after each successful
     * rename.
     */
    @NonNull
    private Uri _uri;

    public OneDriveAccountEntry(@NonNull OneDriveAccount account, @Nullable Uri parent,
            @NonNull t driveItem) {
        _account = account;
        _parentUri = parent;
        _driveItem = driveItem;
        _uri = OneDriveUploader.buildItemUri(_account, _parentUri, _driveItem);
    }

    /**
     * Sends an update carrying only the new name for the item's id and returns the item the
     * service sends back. A NameAlreadyExists error becomes FileAlreadyExistsException with the
     * clashing name attached; any other client error propagates unchanged.
     */
    public t renameItem(String name, OneDriveUploader uploader)
            throws ClientException, FileAlreadyExistsException {
        try {
            String id = _driveItem.f;
            t update = new t();
            update.i = name;
            return (t) uploader.getDriveService().d(id).d().d(3, update);
        } catch (ClientException e) {
            if (e.a(OneDriveErrorCodes.NameAlreadyExists)) {
                FileAlreadyExistsException faee = new FileAlreadyExistsException(isRoot(), e);
                faee.setFileName(name);
                throw faee;
            } else {
                throw e;
            }
        }
    }

    @Override
    public boolean isRoot() {
        return _driveItem.q != null;
    }

    @Override
    public boolean isDeletable() {
        return _parentUri != null;
    }

    @Override
    public boolean isTrashed() {
        return _parentUri != null;
    }

    @Override
    public void loadEntry() throws IOException {
        // The response is discarded and null returned, so only an exception thrown out of execute
        // tells the caller anything.
        _account.execute(true, item -> {
            item.getDriveService().d(_driveItem.f).d().d(4, null);
            return null;
        });
    }

    @Override
    public Bitmap loadThumbnail(int width, int height) {
        ThrowingFunction<OneDriveUploader, Bitmap> task = item -> {
            String id = _driveItem.f;
            // Thumbnail size selector in the form "c<height>x<width>_Crop"
            String size = "c" + height + "x" + width + "_Crop";
            // With width 96 and height 64 the size is c64x96_Crop, height first; the same string
            // is later the key looked up in the returned thumbnail set.
            d_2 itemBuilder = item.getDriveService().d(id);
            String thumbnailsUrl = itemBuilder.c("thumbnails");
            o_2 client = itemBuilder.a_4;
            List options = new ArrayList<>();
            b request = new p0(thumbnailsUrl, client, options);
            // Adds the size under the key select to the request's option list before it is sent.
            request.a.e_3.add(new c_2("select", size));
            c0 page = (c0) request.d();
            if (page.b != null) {
                o_2 nextClient = request.a.c;
                new ArrayList<>();
            }
            List thumbnailSets = Collections.unmodifiableList(page.a);
            Bitmap bitmap = null;
            b0 thumbnailSet;
            // Only the first thumbnail set is used; a null or empty list leaves the bitmap null.
            if (thumbnailSets != null && thumbnailSets.size() > 0) {
                thumbnailSet = (o0) thumbnailSets.get(0);
            } else {
                thumbnailSet = null;
            }
            a0 thumbnail;
            // A set without the requested size key also yields null rather than falling back to
            // another size.
            if (thumbnailSet != null && thumbnailSet.f.has(size)) {
                thumbnail = (n0) thumbnailSet.g.a(thumbnailSet.f.get(size).toString(), n0.class);
            } else {
                thumbnail = null;
            }
            String thumbnailUrl;
            if (thumbnail != null) {
                thumbnailUrl = thumbnail.b;
            } else {
                thumbnailUrl = null;
            }
            if (thumbnailUrl != null) {
                // The connect timeout is 1000 ms, and try-with-resources closes the stream once
                // decoding ends.
                URLConnection connection = new URL(thumbnailUrl).openConnection();
                connection.setConnectTimeout(1000);
                try (InputStream inputStream = connection.getInputStream()) {
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    // decodeStream returns null for bytes it cannot decode, which the caller sees
                    // the same as having no thumbnail.
                    bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    bitmap = BitmapFactory.decodeStream(inputStream, null, bitmapOptions);
                }
            }
            return bitmap;
        };
        try {
            return _account.execute(true, task);
        } catch (IOException e) {
            String name = _driveItem.i;
            return null;
        }
    }

    @Override
    public String getParentId() {
        return _driveItem.i;
    }

    @Override
    public InputStream openContent() throws IOException {
        // Unlike loadThumbnail, an IOException from execute reaches the caller, who owns and must
        // close the returned stream.
        ThrowingFunction<OneDriveUploader, InputStream> task = item -> {
            d_2 itemBuilder = item.getDriveService().d(_driveItem.f);
            String contentUrl = itemBuilder.c("content");
            o_2 client = itemBuilder.a_4;
            List options = new ArrayList<>();
            return new e.l.a.d.a0(contentUrl, client, options).d();
        };
        return _account.execute(true, task);
    }

    @Override
    public BaseAccount getAccount() {
        return _account;
    }

    @Override
    public long getTimestamp() {
        // Assumes the item has h set; a null h would end in a NullPointerException.
        return _driveItem.h.getTimeInMillis();
    }

    @Override
    @NonNull
    public Uri getUri() {
        return _uri;
    }

    @Override
    public boolean isFavorite() {
        return !isRoot();
    }

    @Override
    public String getDetail() {
        return _driveItem.f;
    }

    @Override
    public void applyRename(String name) throws Throwable {
        _driveItem = ThreadedCallable.runAndWait(() -> {
            return _account.execute(true, item -> renameItem(name, item));
        });
        _uri = OneDriveUploader.buildItemUri(_account, _parentUri, _driveItem);
    }

    @Override
    public boolean isSelected() {
        return _parentUri != null;
    }

    @Override
    public long getLastUsedTime() {
        // A null k or a root entry both give -1; for example, a non-root item with k = 5000
        // returns 5000, while a root returns -1 even then.
        Long lm = _driveItem.k;
        long lastModified = lm != null ? lm.longValue() : -1;
        if (isRoot()) {
            lastModified = -1;
        }
        return lastModified;
    }

}
