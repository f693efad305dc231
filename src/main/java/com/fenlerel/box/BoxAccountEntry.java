/*
 * Wraps one Box file or folder as an account file entry, reading its name, size, dates, id and
 * permissions from the held BoxItem. Every remote operation goes through _account.callWithHelper,
 * which hands a BoxContentHelper either to an AccountEntryCallback or to one of this class's
 * public helper-taking methods (renameItem, loadThumbnail(size, helper), downloadStream). _item
 * and _uri belong together: the URI is always rebuilt from account, parent URI and the current
 * item, so a rename replaces both. Thumbnails are streamed through a pipe filled by a task on a
 * background thread while the calling thread decodes.
 */
package com.fenlerel.box;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.models.BoxError;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.fenlerel.libfilemng.entry.BaseLockableEntry;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.office.filesList.FileAlreadyExistsException;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.office.onlineDocs.accounts.BoxAccount;
import com.fenlerel.util.IoUtils;

import app.tasks.BgThread;
import app.box.content.AccountEntryCallback;
import app.box.content.BoxContentHelper;
import app.box.content.TaskInputStream;
import e.k.remotefiles.ThreadedCallable;
import app.accounts.files.AccountFileEntry;

import lombok.SneakyThrows;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

public class BoxAccountEntry extends BaseLockableEntry implements AccountFileEntry {

    /**
     * isMediaFile checks getExtension() against these entries; folders never count as media
     * whatever their name.
     */
    public static final Set<String> MEDIA_EXTENSIONS = FileExtFilter.setOf(new String[]{
            "ai", "bmp", "gif", "eps", "heic", "jpeg", "jpg", "png", "ps", "psd", "svg", "svg", "tiff",
            "dcm", "dicm", "dicom", "svs", "tga",
            "3g2", "3gp", "avi", "m2v", "m2ts", "m4v", "mkv",
            "mov", "mp4", "mpeg", "mpg", "ogg", "mts", "qt", "ts", "wmv"});

    @NonNull
    private final BoxAccount _account;
    @NonNull
    private BoxItem _item;
    @Nullable
    private final Uri _parentUri;
    /**
     * Not final because applyRename rebuilds it after the item changes; it must always match
     * _item.
     */
    @NonNull
    private Uri _uri;

    public BoxAccountEntry(@NonNull BoxAccount account, @Nullable Uri parentUri, @NonNull BoxItem item) {
        _account = account;
        _parentUri = parentUri;
        _item = item;
        // The URI is derived from the account, the parent URI and the item.
        _uri = BoxContentHelper.buildItemUri(account, parentUri, item);
    }

    @Override
    public void loadEntry() throws IOException {
        _account.callWithHelper(true, new AccountEntryCallback(this));
    }

    @Override
    public boolean isRoot() {
        return _item instanceof BoxFolder;
    }

    @Override
    public Bitmap loadThumbnail(final int width, final int height) {
        try {
            // Each side is rounded up to a size bucket and the smaller bucket is used for a square
            // request, e.g. 100x300 gives 128 and 320, so 128.
            int w = getThumbnailSize(width);
            int h = getThumbnailSize(height);
            int size = Math.min(w, h);

            return _account.callWithHelper(true, (BoxContentHelper helper) -> loadThumbnail(size, helper));
        } catch (IOException e) {
            getParentId();
            return null;
        }
    }

    @Override
    public String getParentId() {
        return _item.getName();
    }

    @Override
    public InputStream openContent() throws IOException {
        // The caller receives the stream from downloadStream and is responsible for closing it.
        return _account.callWithHelper(true, this::downloadStream);
    }

    @Override
    public void applyRename(final String newName) throws Throwable {
        // runAndWait blocks until the rename finishes; if it throws, neither _item nor _uri is
        // assigned, so the entry keeps its old state.
        BoxItem item = _item = ThreadedCallable.runAndWait(
                () -> _account.callWithHelper(true, h -> renameItem(newName, h)));
        _uri = BoxContentHelper.buildItemUri(_account, _parentUri, item);
    }

    @Override
    public BaseAccount getAccount() {
        return _account;
    }

    @Override
    public long getLastUsedTime() {
        Long size = _item.getSize();
        long result = size != null ? size : -1;
        if (_item instanceof BoxFolder) {
            result = -1;
        }

        return result;
    }

    @Override
    public boolean isDeletable() {
        EnumSet<BoxItem.Permission> permissions = _item.getPermissions();
        // A null permission set counts as not permitted.
        return permissions != null && permissions.contains(BoxItem.Permission.CAN_DELETE);
    }

    @Override
    public boolean isSelected() {
        EnumSet<BoxItem.Permission> permissions = _item.getPermissions();
        return permissions != null && permissions.contains(BoxItem.Permission.CAN_RENAME);
    }

    @Override
    public boolean isTrashed() {
        EnumSet<BoxItem.Permission> permissions = _item.getPermissions();
        return permissions != null && permissions.contains(BoxItem.Permission.CAN_DOWNLOAD);
    }

    @Override
    public long getTimestamp() {
        Date modifiedAt = _item.getModifiedAt();
        // A missing modification date is reported as 0.
        return modifiedAt != null ? modifiedAt.getTime() : 0;
    }

    @Override
    public String getDetail() {
        return _item.getId();
    }

    @NonNull
    @Override
    public Uri getUri() {
        return _uri;
    }

    public boolean isMediaFile() {
        return !(_item instanceof BoxFolder) && MEDIA_EXTENSIONS.contains(getExtension());
    }

    /**
     * Rounds up to 32, 64, 128 or 256 and caps anything larger at 320, e.g. 200 gives 256, 1000
     * gives 320, and 0 or negative gives 32.
     */
    public final int getThumbnailSize(int constraint) {
        if (constraint <= 32) {
            return 32;
        }

        if (constraint <= 64) {
            return 64;
        }

        if (constraint <= 128) {
            return 128;
        }

        if (constraint <= 256) {
            return 256;
        }

        return 320;
    }

    @SneakyThrows
    public BoxItem renameItem(final String newName, final BoxContentHelper helper) {
        try {
            return helper.rename(_item, newName);
        } catch (BoxException e) {
            BoxError err = e.getAsBoxError();
            // Only Box's "item_name_in_use" error becomes a FileAlreadyExistsException carrying
            // the folder flag and the attempted name; every other BoxException is rethrown
            // unchanged.
            if (err != null && "item_name_in_use".equals(err.getError())) {
                FileAlreadyExistsException ex =
                        new FileAlreadyExistsException(_item instanceof BoxFolder, e);
                ex.setFileName(newName);

                throw ex;
            }

            throw e;
        }
    }

    @SneakyThrows
    public Object deleteItem(BoxContentHelper helper) {
        String id = _item.getId();
        // Anything that is not a BoxFile is deleted through the folder API.
        if (_item instanceof BoxFile) {
            helper.getFileApi()
                    .getDeleteRequest(id)
                    .send();
        } else {
            helper.getFolderApi()
                    .getDeleteRequest(id)
                    .send();
        }

        // The null return only fills the callable's result; nothing reads it here.
        return null;
    }

    @SneakyThrows
    public Bitmap loadThumbnail(int size, BoxContentHelper helper) {
        String id = _item.getId();
        // The download task writes into this pipe and TaskInputStream reads from it; registering
        // it as completion listener lets the reader learn when the task ends.
        PipedOutputStream out = new PipedOutputStream();
        BoxFutureTask task = helper.getFileApi()
                .getDownloadThumbnailRequest(out, id)
                .setMaxWidth(size)
                .setMaxHeight(size)
                .toTask();

        TaskInputStream in = new TaskInputStream<>(task, out);
        task.addOnCompletedListener(in);

        // run the task on a background thread
        new BgThread(task).start();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            // decodeStream returns null if the data cannot be decoded.
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // The input stream is closed whether decoding succeeds or throws.
            IoUtils.closeQuietly(in);
        }
    }

    @SneakyThrows
    public InputStream downloadStream(BoxContentHelper helper) {
        return helper.openDownloadStream(_item.getId());
    }
}
