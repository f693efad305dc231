/*
 * Uploads a stream to Dropbox through the client passed to apply and returns what uploadToDropbox
 * returns.
 */
package app.about;

import com.dropbox.core.v2.DbxClientV2;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.office.AccountMethods;

import cloud.zalneren.tasks.ThrowingFunction;

import java.io.InputStream;

public final class DropboxUpload implements ThrowingFunction {

    public final InputStream stream;

    public final String folder;

    public final String fileName;

    public DropboxUpload(InputStream stream, String folder, String fileName) {
        this.stream = stream;
        this.folder = folder;
        this.fileName = fileName;
    }

    @Override
    public final Object apply(Object o) throws Exception {
        DbxClientV2 client = (DbxClientV2) o;
        AccountMethods.Hooks hooks = AccountMethods.hooks;
        // The path joins folder and name with one slash, e.g. "/docs" and "a.txt" give
        // "/docs/a.txt"; the stream is not closed here.
        return AccountManagerUtilsKt.uploadToDropbox(client, stream, folder + "/" + fileName);
    }
}
