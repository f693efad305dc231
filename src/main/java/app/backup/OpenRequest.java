/*
 * Carries one request to open a file. It holds the activity, optional fragment and extras, the
 * file entry, its MIME type, name and extension, and the file, content and parent URIs. The main
 * constructor fills these from the entry and extras. setUri later replaces the URI and, for
 * requests without an entry, derives the name and extension from the URI.
 */
package app.backup;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenlerel.android.ui.Debug;

import app.accounts.files.FileEntry;
import app.files.FileUtils2;

public class OpenRequest {
    public Activity activity;
    public boolean canceled;
    /**
     * Set once the auto-convert step is passed (or not needed); openFile then skips that step.
     */
    public boolean isFolder;
    public String mimeType;
    public FileEntry entry;

    /** might be null */
    @Nullable
    public Bundle extras;

    /** might be null */
    @Nullable
    public Fragment fragment;

    public String title;
    public String fileName;
    public String extension;

    public Uri uri;
    public Uri parentUri;

    public Uri fileUri;
    public Uri contentUri;

    public OpenRequest(@Nullable Uri entryUri, @Nullable FileEntry entry,
                       @Nullable String mimeType, @Nullable Bundle extras,
                       @NonNull Activity activity) {
        if (entryUri == null && Debug.check(entry != null)) {
            entry.getUri();
        }
        if (entry != null) {
            entry.getMimeType();
            entry.getTag2();
            entry.getParentUri();
            entry.getName();
        }
    }

    @Deprecated
    public OpenRequest(Uri uri) {
        this.uri = uri;
    }

    /**
     * Sets the URI, parent URI, name and activity directly. The entry stays null, so a later
     * setUri derives the name again from the new URI.
     */
    public OpenRequest(Uri uri, Uri parentUri, String fileName, Activity activity) {
        this.uri = uri;
        this.parentUri = parentUri;
        this.fileName = fileName;
        this.activity = activity;
    }

    /**
     * The URI is always replaced. With an entry, the name and extension from the entry are kept.
     * Without one, the name comes from the URI, and the extension is recomputed only when that
     * name is not empty; otherwise the old extension stays.
     */
    public void setUri(Uri uri) {

        this.uri = uri;

        if (entry != null)
            return;

        fileName = FileOps.getFileName(uri);
        if (!TextUtils.isEmpty(fileName)) {
            extension = FileUtils2.getFileExtension(fileName);
        }
    }

    public OpenRequest(@Nullable Uri entryUri, @Nullable FileEntry entry,
                       @Nullable String mimeType, @Nullable Bundle extras,
                       @NonNull Activity activity, @Nullable Fragment fragment) {
        this.fragment = fragment;

        // When no URI is given, the entry's URI is used, provided Debug.check passes for a
        // non-null entry. With both null, fileUri stays null.
        if (entryUri == null && Debug.check(entry != null)) {
            entryUri = entry.getUri();
        }
        this.fileUri = entryUri;
        this.entry = entry;
        this.extras = extras;
        this.activity = activity;

        // The title is always this fixed string, whatever the entry or extras hold.
        title = "File commander";

        boolean pathRetrieved = false;
        // A "UriParent" value in the extras wins over the entry's parent. For example, extras
        // naming folder A and an entry inside folder B give parentUri A.
        if (extras != null) {
            final Uri uri = extras.getParcelable("UriParent");
            if (uri != null) {
                parentUri = uri;
                pathRetrieved = true;
            }
        }

        if (entry != null) {
            // The MIME type, the extension (taken from getTag2) and the name come from the entry.
            // Without an entry they stay null.
            this.mimeType = entry.getMimeType();
            this.extension = entry.getTag2();

            if (!pathRetrieved)
                parentUri = entry.getParentUri();
            fileName = entry.getName();
        }

    }
}
