package app.chat;

import app.accounts.files.FileEntry;
import app.backup.UriOps;
import app.tasks.ResultTask;

public class FileEntryTask extends ResultTask {
    public final ChatHeaderFragment owner;

    public FileEntryTask(ChatHeaderFragment owner) {
        this.owner = owner;
    }

    @Override
    public Object compute() {
        // Null means no entry could be found for owner.uri.
        return UriOps.getEntry(owner.uri, null);
    }

    @Override
    public void onPostExecute(Object result) {
        FileEntry entry = (FileEntry) result;
        if (entry != null) {
            owner.entry = entry;
            owner.showEntry(entry, null);
        } else if ("content".equals(owner.uri.getScheme())) {
            ChatHeaderFragment.fillFromUri(owner, owner.uri, null);
        } else {
            owner.showFallback(null);
        }
    }
}
