/*
 * Uploads a local file to Dropbox under the given name and returns a uri for the uploaded file.
 * apply streams the file through a ProgressNotificationInputStream, so the listener sees bytes as
 * they are read. It then builds the result from the parent uri and the path that Dropbox reports.
 */
package app.about;

import android.net.Uri;

import cloud.zalneren.tasks.ThrowingFunction;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.dropbox.DropboxListEntry;
import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.office.AccountMethods;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class DropboxUploader implements ThrowingFunction<DbxClientV2, Object> {
    public final File file;
    public final ProgressNotificationInputStream.ProgressListener progressListener;
    public final String name;
    public final Uri uri;


    @Override
    public final Object apply(DbxClientV2 clientV2) throws Exception {
        File source = this.file;
        ProgressNotificationInputStream.ProgressListener listener = this.progressListener;
        String fileName = this.name;
        Uri parentUri = this.uri;
        AccountMethods.Hooks hooks = AccountMethods.hooks;
        FileInputStream ins = new FileInputStream(source);
        ProgressNotificationInputStream stream = new ProgressNotificationInputStream(ins, listener);
        FileMetadata file;
        try {
            file = AccountManagerUtilsKt.uploadToDropbox(clientV2, stream, fileName);
        } finally {
            // The file stream is closed whether or not the upload throws.
            ins.close();
        }
        String p = file.getPathDisplay();
        // A missing display path counts as a failed upload: it goes through Debug.checkSilently
        // and ends in an IOException rather than a uri built from null.
        if (Debug.checkSilently(p == null)) {
            throw new IOException();
        }
        return DropboxListEntry.buildRealUri(parentUri, p);
    }

    public DropboxUploader(File file, ProgressNotificationInputStream.ProgressListener progressListener, String name, Uri uri) {
        this.file = file;
        this.progressListener = progressListener;
        this.name = name;
        this.uri = uri;
    }
}
