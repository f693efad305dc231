package com.fenlerel.office.filesList;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * A file or folder of the target name already exists. The cause, when given, is the server's or the
 * file system's own error; its message is shown as the details. Extras carry what the thrower knows
 * about the existing item (for example its "key").
 */
public class FileAlreadyExistsException extends IOException {
    private final boolean folder;
    private final Bundle extras = new Bundle();

    public FileAlreadyExistsException(boolean isFolder) {
        super(isFolder ? "Folder already exists" : "File already exists");
        this.folder = isFolder;
    }

    public FileAlreadyExistsException(boolean isFolder, @Nullable Throwable cause) {
        super(isFolder ? "Folder already exists" : "File already exists", cause);
        this.folder = isFolder;
    }

    public boolean isFolder() {
        return folder;
    }

    @Nullable
    public String getDetails() {
        Throwable cause = getCause();
        return cause == null ? null : cause.getMessage();
    }

    @NonNull
    public Bundle getExtras() {
        return extras;
    }

    /** The path of the existing item, kept in the extras as "path". */
    public void setPath(@Nullable String path) {
        extras.putString("path", path);
    }

    /** The name of the existing item, kept in the extras as "fileName". */
    public void setFileName(@Nullable String fileName) {
        extras.putString("fileName", fileName);
    }
}
