/*
 * Looks up Dropbox metadata for one path and wraps it, together with the account, into a
 * DropboxListEntry. The path and account are fixed at construction, and apply sends the request
 * through whichever client it is given.
 */
package app.about;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.Metadata;
import com.fenlerel.dropbox.DropboxListEntry;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.onlineDocs.accounts.DropBoxAcc2;

import cloud.zalneren.tasks.ThrowingFunction;

public class DropboxEntryFactory implements ThrowingFunction<DbxClientV2, DropboxListEntry> {
    public final String path;
    public final DropBoxAcc2 account;

    public DropboxEntryFactory(AccountMethods accountMethods, String path, DropBoxAcc2 account) {
        this.path = path;
        this.account = account;
    }

    @Override
    public DropboxListEntry apply(DbxClientV2 dbxClientV2) throws Throwable {
        DbxUserFilesRequests dbxUserRequests = dbxClientV2.files();
        // Any failure from the metadata request leaves apply unchanged, since apply declares
        // Throwable.
        Metadata metadata = dbxUserRequests.getMetadata(path);
        return new DropboxListEntry(metadata, account);
    }
}
