/*
 * Uploads a local file into the Box folder that is the parent of the target URI and returns the
 * new item's URI under that parent. The parent's wildcard suffix gives the folder id, "0" when
 * absent, and the target's wildcard prefix gives the file name. An optional progress listener
 * wraps the file stream, and the stream is closed whether the upload succeeds or throws.
 */
package app.about;

import android.net.Uri;

import app.box.content.BoxContentHelper;
import app.errors.ErrorUtils;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFile;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.io.ProgressNotificationInputStream.ProgressListener;
import com.fenlerel.office.AccountMethods;

import cloud.zalneren.tasks.ThrowingFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public final class BoxFileUploadFromFile implements ThrowingFunction {

    public final Uri uri;
    public final File file;
    public final ProgressListener progressListener;

    public BoxFileUploadFromFile(Uri uri, File file, ProgressListener progressListener) {
        this.uri = uri;
        this.file = file;
        this.progressListener = progressListener;
    }

    @Override
    public final Object apply(Object o) throws BoxException, IOException {
        BoxContentHelper boxFolder = (BoxContentHelper) o;
        AccountMethods.Hooks hooks = AccountMethods.hooks;
        Objects.requireNonNull(boxFolder);
        Uri parentUri = BoxContentHelper.trimLastPathSegment(uri);
        // A URI with no segment to trim has no parent folder, so an assertion failure is reported
        // and IllegalArgumentException is thrown before the file is opened.
        if (parentUri == null) {
            Debug.assertFailed();
            throw new IllegalArgumentException();
        }

        String wildcardSuffix = ErrorUtils.getWildcardSuffix(parentUri);
        String folderId = wildcardSuffix == null ? "0" : wildcardSuffix;

        InputStream in = null;
        try {
            in = new FileInputStream(file);
            if (progressListener != null) {
                in = new ProgressNotificationInputStream(in, progressListener);
            }

            BoxFile item =
                    boxFolder.uploadFile(folderId, ErrorUtils.getWildcardPrefix(uri), in);

            return BoxContentHelper.buildItemUri(boxFolder.account, parentUri, item);
        } finally {
            // in stays null only when opening the file failed, so nothing is closed in that case.
            if (in != null) {
                in.close();
            }
        }
    }
}
