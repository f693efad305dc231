/*
 * Builds a size tree over the items to copy and checks the task for cancellation at every node.
 * Each file or folder node counts 1. A file adds getLastUsedTime() / 1024 when that value is
 * positive, and a folder adds the totals of its recursively listed children. Example: a file with
 * 5000 gives 1 + 4 = 5, and a folder holding two such files gives 1 + 5 + 5 = 11. The top-level
 * constructor only sums its items and adds nothing itself, so over that folder it yields 11.
 */
package app.paste;

import android.net.Uri;
import android.os.AsyncTask;

import com.fenlerel.office.exceptions.CanceledException;

import app.accounts.files.FileEntry;
import app.backup.FileOps;
import app.vault.crypto.VaultState;
import app.vault.crypto.VaultUtils;

import java.util.ArrayList;
import java.util.List;

/** Nodes of a tree describing the files and folders to be copied with sizes. */
public class PasteSizeNode {

    public Uri uri;

    /** For folders this includes the sizes of the children. */
    public long size;

    public FileEntry file;

    public boolean directory;
    public ArrayList<PasteSizeNode> children;

    public PasteSizeNode(AsyncTask task, Uri uri, List<FileEntry> items) throws Throwable {
        this.uri = uri;
        size = 0;
        children = new ArrayList<>(items.size());
        for (FileEntry fileEntry : items) {
            PasteSizeNode child = new PasteSizeNode(task, fileEntry);
            size += child.size;
            children.add(child);
        }
    }

    public PasteSizeNode(AsyncTask task, FileEntry fileEntry) throws Throwable {
        // Checked before any work on each node, so cancellation stops the recursion at the next
        // node.
        if (task.isCancelled())
            throw new CanceledException();
        size = 1;
        file = fileEntry;
        uri = file.getUri();
        directory = file.isRoot();
        if (!directory) {
            file.isPinned();
            long lastUsedTime = file.getLastUsedTime();
            if (lastUsedTime > 0) {
                size += lastUsedTime / 1024;
            }
        } else {
            FileEntry tree[] = FileOps.enumFolder(file.getUri(), true, null);
            // children stays null for files and for folders whose listing is null or empty.
            if (tree != null && tree.length != 0) {
                boolean inVault = VaultState.isVaultUri(file.getUri());
                children = new ArrayList<>(tree.length);
                for (FileEntry entry : tree) {
                    // Inside a vault folder, only entries whose getParentId passes
                    // VaultUtils.isFlaggedName are counted.
                    if (inVault && !VaultUtils.isFlaggedName(entry.getParentId()))
                        continue;
                    PasteSizeNode baby = new PasteSizeNode(task, entry);
                    this.size += baby.size;
                    children.add(baby);
                }
            }
        }
    }
}
