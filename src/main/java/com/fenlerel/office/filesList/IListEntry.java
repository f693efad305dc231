package com.fenlerel.office.filesList;

import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import androidx.annotation.Nullable;

import app.accounts.files.FileEntry;

import java.io.IOException;
import java.io.InputStream;

/**
 * The list entry under its old name: it is app.accounts.files.FileEntry, with the old names of
 * members and location constants kept as other spellings of FileEntry's. BaseEntry (the base of
 * every list row) implements it, so every row is both.
 */
public interface IListEntry extends FileEntry {
    Uri ROOT_URI = rootUri;
    Uri HOME_URI = osHomeUri;
    Uri LOGIN_URI = loginUri;
    Uri LIB_URI = libUri;
    Uri LIB_ROOT_URI = libUri;
    Uri RECENT_URI = srfUri;
    Uri TRASH_URI = trashUri;
    Uri FAVORITES_URI = bookmarksUri;
    Uri CONVERT_URI = zamzarUri;
    Uri FTP_URI = ftpUri;
    Uri LOCAL_NETWORK_URI = smbUri;
    Uri REMOTE_SHARES_URI = rsharesUri;
    Uri ADD_CLOUD_URI = Uri.parse("addcloud://");
    Uri PC_FILE_TRANSFER_URI = Uri.parse("pc_file_transfer://");
    Uri SCREEN_SHARING_URI = Uri.parse("screen_sharing://");
    Uri WEBDAV_ROOT_URI = Uri.parse("webdav://");
    Uri CONTACTS_URI = Uri.parse("contact://");
    String APPS_URI_PREFIX = "app://";

    /**
     * The stored name (for a vault file, its encrypted name).
     */
    default String getFileName() {
        return getName();
    }

    default long getFileSize() {
        return getSize2();
    }

    default long getSize() {
        return getSize2();
    }

    /**
     * A vault file whose name was decrypted: its display name differs from its stored name.
     */
    default boolean isSecured() {
        return isPinned();
    }

    default boolean isEncrypted() {
        return isSecured();
    }

    /**
     * The write flag (set by setWritable, read back through isEditable).
     */
    default boolean isWritable() {
        return isEditable();
    }

    default boolean isDeletable() {
        return isWritable();
    }

    default boolean isRenamable() {
        return isWritable();
    }

    default boolean isRemote() {
        return !isLocalFile();
    }

    default boolean isFile() {
        return !isDirectory();
    }

    default InputStream getInputStream() throws IOException {
        return openContent();
    }

    default InputStream getContentStream() throws IOException {
        return openContent();
    }

    default int getIconResId() {
        return getIcon();
    }

    boolean isClickable();

    boolean isLocked();

    boolean canSelect();

    @Nullable
    Uri getDocumentUri();

    void delete() throws Throwable;

    void setBookmarked(boolean bookmarked);

    void setLayoutResId(int layoutResId);

    void setOpenAs(boolean openAs);

    void requestOpenWith();

    boolean needsAsyncShortcut();

    void prepare();
    // ---- members of the list row that FileEntry leaves out ----

    @Nullable
    Bundle getExtrasOrNull();

    InputStream openDefaultStream() throws IOException;

    /**
     * The row's icon is a thumbnail loaded in the background.
     */
    boolean isIconLoadable();

    int getPropertiesTitle();

    boolean isSameEntry(FileEntry other);

    int getEntryIcon();

    void setIsUploading(boolean uploading);

    void setModifiedTime(long time);

    void setOpenable(boolean openable);

    boolean isRestricted();

    void setDetail(String detail);

    @Nullable
    ParcelFileDescriptor openFileDescriptor(String mode);
}
