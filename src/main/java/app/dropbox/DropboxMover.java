/*
 * Moves a Dropbox entry to a sibling path and returns the moved item's metadata. A relocation
 * error whose text mentions a conflict becomes a FileAlreadyExistsException carrying the target
 * name; any other error is rethrown unchanged.
 */
package app.dropbox;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.RelocationErrorException;
import com.fenlerel.dropbox.DropboxListEntry;
import com.fenlerel.office.filesList.FileAlreadyExistsException;

import cloud.zalneren.tasks.ThrowingFunction;

public class DropboxMover implements ThrowingFunction<DbxClientV2, Metadata>
{
    public final DropboxListEntry.MoveTask entry;

    public DropboxMover(DropboxListEntry.MoveTask e)
    {
        entry = e;
    }

    @Override
    public Metadata apply(DbxClientV2 client) throws Throwable
    {
        try
        {
            client.files().move(DropboxListEntry.getPath(entry.owner), DropboxListEntry.resolveSiblingPath(entry.owner, entry.target));
            // The metadata is fetched from the new path in a second request instead of being taken
            // from the move call's result.
            return client.files().getMetadata(DropboxListEntry.resolveSiblingPath(entry.owner, entry.target));
        }
        catch (RelocationErrorException e)
        {
            if (e.toString().contains("conflict"))
            {
                FileAlreadyExistsException ae = new FileAlreadyExistsException(false, e);
                ae.setFileName(entry.target);
                throw ae;
            }
            throw e;
        }
    }
}
