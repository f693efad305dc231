/*
 * Uploads a local file to the OneDrive folder that is the parent of the target URI, through the
 * OneDriveUploader passed to apply, and returns the new item's URI under that parent. The name
 * comes from the target's wildcard prefix segment and the size is passed as an int. The stream,
 * optionally wrapped by a progress listener, is closed on every path after it opens.
 */
package app.about;

import android.net.Uri;

import app.errors.ErrorUtils;
import app.onedrive.OneDriveUploader;

import cloud.zalneren.tasks.ThrowingFunction;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.io.ProgressNotificationInputStream.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public final class FileToUriUpload implements ThrowingFunction {

    public final Uri uri;
    public final File file;
    public final ProgressListener progressListener;

    public FileToUriUpload(Uri uri, File file, ProgressListener progressListener) {
        this.uri = uri;
        this.file = file;
        this.progressListener = progressListener;
    }

    @Override
    public Object apply(Object o) throws Throwable {
        OneDriveUploader uploader = (OneDriveUploader) o;
        Objects.requireNonNull(uploader);
        Uri parentUri = OneDriveUploader.getParentUri(uri);
        // A URI without a parent gets an assertion report and IllegalArgumentException, before the
        // size is read.
        if (parentUri == null) {
            Debug.assertFailed();
            throw new IllegalArgumentException();
        }
        long size = file.length();

        // The uploader takes the size as an int, so a file longer than Integer.MAX_VALUE bytes
        // (about 2 GiB) fails with IOException before it is opened.
        if (size > Integer.MAX_VALUE) {
            throw new IOException();
        }

        String name = ErrorUtils.getWildcardPrefixSegment(uri);

        InputStream in = null;
        try {
            in = new FileInputStream(file);
            if (progressListener != null) {
                in = new ProgressNotificationInputStream(in, progressListener);
            }

            e.l.a.d.t item = uploader.upload(parentUri, name, in, (int) size);

            return OneDriveUploader.buildItemUri(uploader.account, parentUri, item);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
}
