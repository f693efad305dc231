/*
 * Finishes a paste into a local folder. compute picks the first pasted item, and onPostExecute
 * shows the vault snackbar for it with the item count. It then clears the selection, posts a
 * reload and refreshes the fragment's UI.
 */
package app.main.filemng.fragment.local;

import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.fragment.local.LocalDirFragment;

import app.accounts.files.FileEntry;
import net.ixrino.NetworkUtils;
import app.tasks.ResultTask;

import java.util.List;

public class LocalPasteTask extends ResultTask<FileEntry> {
    public final LocalDirFragment dir;
    public final PasteArgs args;
    public final List<FileEntry> items;

    @Override
    public FileEntry compute() {
        // iterator().next() throws NoSuchElementException on an empty list, so the list must hold
        // at least one item.
        return this.items.iterator().next();
    }

    @Override
    public void onPostExecute(FileEntry fileEntry) {
        if (fileEntry != null) {
            this.dir.showVaultSnackbar(fileEntry, this.items.size(), this.args);
        }

        this.dir.selectionListener.clearSelection();
        NetworkUtils.runOnUiThread(this.dir.reloadRunnable);
        this.dir.refreshUi();
    }

    public LocalPasteTask(LocalDirFragment localDirFragment, List<FileEntry> list, PasteArgs pasteArgs) {
        super();
        this.dir = localDirFragment;
        this.items = list;
        this.args = pasteArgs;
    }
}
