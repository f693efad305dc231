/*
 * Background task that looks up the FileEntry for the dialog's file Uri and then fills the dialog
 * with the result.
 */
package app.chat;

import app.accounts.files.FileEntry;
import app.backup.UriOps;
import app.tasks.ResultTask;

public class FileEntryTask extends ResultTask {
    public final FilePropertiesDialog owner;

    public FileEntryTask(FilePropertiesDialog owner) {
        this.owner = owner;
    }

    @Override
    public Object compute() {
        // Null means no entry could be found for owner.fileUri.
        return UriOps.getEntry(owner.fileUri, null);
    }

    @Override
    public void onPostExecute(Object result) {
        // Three outcomes: a found entry is stored and bound; a missing entry for a content Uri
        // falls back to reading the properties from the Uri itself; any other missing entry hides
        // the sharing views.
        FileEntry entry = (FileEntry) result;
        if (entry != null) {
            owner.fileEntry = entry;
            owner.bindFileEntry(entry, null);
        } else if ("content".equals(owner.fileUri.getScheme())) {
            FilePropertiesDialog.fillFromUri(owner, owner.fileUri, null);
        } else {
            owner.hideSharingViews(null);
        }
    }
}
