/*
 * Background task that reports a move from the source entry's URI to the target entry's URI
 * through UriOps.notifyFileMoved; no file contents are read or written here.
 */
package app.chat;

import app.accounts.files.FileEntry;
import app.backup.UriOps;
import app.tasks.VoidTask;

public class CopyFileTask extends VoidTask
{
    public final FileEntry source;
    public final FileEntry target;

    public CopyFileTask(FilePropertiesDialog dialog, FileEntry source, FileEntry target)
    {
        this.source = source;
        this.target = target;
    }

    @Override
    public void doInBackground()
    {
        UriOps.notifyFileMoved(source.getUri(), target.getUri(), null);
    }
}
