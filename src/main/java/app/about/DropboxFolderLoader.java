/*
 * Lists one Dropbox folder for an account and returns its children as a FileEntry array. apply
 * requests the first page by folder id, then follows the returned cursor until Dropbox reports no
 * more pages. Each entry is wrapped in a DropboxListEntry bound to the account.
 */
package app.about;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DeletedMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import app.accounts.files.FileEntry;
import cloud.zalneren.tasks.ThrowingFunction;
import com.fenlerel.dropbox.DropboxListEntry;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.onlineDocs.accounts.DropBoxAcc2;

import java.util.ArrayList;

public class DropboxFolderLoader implements ThrowingFunction<DbxClientV2, Object> {
    public final String folderId;
    public final DropBoxAcc2 account;

    /**
     * The methods argument is not stored, and uri is passed unchanged to listFolder as the folder
     * id.
     */
    public DropboxFolderLoader(AccountMethods methods, String uri, DropBoxAcc2 account) {
        this.folderId = uri;
        this.account = account;
    }

    @Override
    public Object apply(DbxClientV2 client) throws Throwable {
        ArrayList<FileEntry> entries = new ArrayList<FileEntry>();

        ListFolderResult result = client.files().listFolder(folderId);
        while (true) {
            for (Metadata metadata : result.getEntries()) {
                // Deleted-entry markers are skipped, so removed files do not appear in the
                // listing.
                if (!(metadata instanceof DeletedMetadata)) {
                    entries.add(new DropboxListEntry(metadata, account));
                }
            }

            if (!result.getHasMore()) {
                break;
            }

            result = client.files().listFolderContinue(result.getCursor());
        }
        return entries.toArray(new FileEntry[entries.size()]);
    }
}
