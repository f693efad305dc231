/*
 * Applied to a Dropbox client, creates the folder at the path given to the constructor and returns
 * the library's create-folder result. A create-folder error whose text contains "conflict" is
 * rethrown as a FileAlreadyExistsException carrying the path, and any other error is rethrown
 * unchanged; the account argument is not stored.
 */
package app.about;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.DbxClientV2Base;
import com.dropbox.core.v2.files.CreateFolderErrorException;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.filesList.FileAlreadyExistsException;

import cloud.zalneren.tasks.ThrowingFunction;

public class DropboxCreateFolderCall implements ThrowingFunction {
    public final String folderPath;

    public DropboxCreateFolderCall(AccountMethods acc, String folderPath) {
        this.folderPath = folderPath;
    }

    @Override
    public Object apply(Object o) throws Throwable {
        // The input must be a DbxClientV2; any other object fails here with a ClassCastException.
        DbxClientV2Base client = (DbxClientV2) o;
        try {
            return client.files().createFolder(folderPath);
        } catch (CreateFolderErrorException e) {
            String eMsg = e.toString();
            // Conflicts are detected only by searching the exception's text, so the check depends
            // on how the library renders the error.
            if (eMsg.contains("conflict")) {
                FileAlreadyExistsException newE = new FileAlreadyExistsException(true, e);
                newE.setPath(folderPath);
                throw newE;
            } else {
                throw e;
            }
        }
    }
}
