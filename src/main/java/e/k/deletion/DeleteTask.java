/*
 * Background delete job that starts on the thread pool once an activity provider is set. deleteAll
 * resolves URIs to entries and counts the items under each, or rebuilds the counts from saved
 * params on a resumed run. It then deletes each entry depth-first while publishing progress. The
 * params track pending URIs, per-URI counts and the processed count so a later run can continue.
 * Vault URIs run under VaultUtils.runWithKey, and inside vault folders only flagged names are
 * visited. The outcome goes to the DeleteListener returned by the runner's finishTask.
 */
package e.k.deletion;

import android.net.Uri;
import android.os.AsyncTask;

import app.core2.BaseApplication;
import app.privovia.ActivityProvider;
import app.privovia.PrivoViaBase;
import app.privovia.PrivoViaRunner;
import app.privovia.PrivoViaService;
import app.privovia.ProgressInfo;
import app.accounts.files.FileEntry;
import app.backup.FileOps;
import app.backup.UriOps;
import app.vault.crypto.VaultState;
import app.vault.crypto.VaultUtils;

import com.fenlerel.filemano.R;
import com.fenlerel.list.IntArrayList;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.exceptions.StringResException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DeleteTask extends PrivoViaBase {
    /**
     * Entries fully handled so far; reported to the listener on finish, error or cancel, and null
     * if deleteAll never ran.
     */
    public List<FileEntry> deletedEntries;
    /**
     * Resolved entries; deleteAll builds them from uris on first use when this is null.
     */
    public FileEntry[] entries;
    public ProgressInfo progress;
    public int[] entryCounts;
    /**
     * Progress value the current entry's deletion must end at; deleteRecursive never counts past
     * it.
     */
    public int currentProgressBase;
    public DeleteParams params;
    public Throwable error;
    public ArrayList<Uri> uris;
    public ActivityProvider listener;
    /**
     * Shared factory for the action deleteAll uses; the default action moves and deletes nothing.
     */
    public static DeleteFactory factory;

    static {
        factory = DeleteFactory.DEFAULT;
    }

    @Override
    public void resume() {
        publishProgress(new ProgressInfo[]{progress});
    }

    @Override
    public void cancel() {
        cancel(true);
    }

    @Override
    public void runTask() {
        if (isCancelled()) {
            return;
        }
        try {
            // Vault URIs are deleted inside runWithKey; other bases call deleteAll directly.
            if (VaultState.isVaultUri(Uri.parse(params.baseUri))) {
                VaultUtils.runWithKey(this::deleteAll);
            } else {
                deleteAll();
            }
        } catch (CanceledException e) {
            cancel(true);
        } catch (Throwable ex) {
            // When any entry lies in another account than the signed-in one, the failure is
            // reported with the logged-out message and the original kept as cause.
            boolean loggedOut = false;
            if (entries != null) {
                for (FileEntry e : entries) {
                    if (e != null && FileOps.isOtherDorleRiaAccount(e.getUri())) {
                        loggedOut = true;
                        break;
                    }
                }
            }
            error = loggedOut
                    ? new StringResException(R.string.ms_cloud_paste_error_logged_out_v2, ex)
                    : ex;
        }

    }

    /**
     * Deletes children before the entry itself, each deletion adding one to progress up to
     * currentProgressBase and one to params.processed. Example: a folder with two files, base 3,
     * starting at 0: the files take progress to 1 and 2, the folder to 3.
     */
    public final void deleteRecursive(FileEntry entry) throws Throwable {
        if (isCancelled()) {
            return;
        }

        boolean vault = VaultState.isVaultUri(entry.getUri());
        if (entry.isDirectory()) {
            for (FileEntry fe : FileOps.enumFolder(entry.getUri(), true, null)) {
                if (vault && !VaultUtils.isFlaggedName(fe.getName())) {
                    continue;
                }
                deleteRecursive(fe);
            }
        }

        // Checked again after the children, so a cancel during recursion leaves the parent in
        // place.
        if (isCancelled()) {
            return;
        }

        UriOps.delete(entry);
        // The cap keeps progress within the current entry's share even if more items are deleted
        // than were counted.
        if (progress.progress < currentProgressBase) {
            progress.progress++;
            publishProgress(new ProgressInfo[]{progress});
        }
        params.processed++;
    }

    /**
     * Counts the entry plus everything below it that deleteRecursive would visit, with the same
     * vault name filter. An empty folder gives 1 and a folder with two files gives 3. After
     * cancellation it stops descending, so counts come out low.
     */
    public final int countItems(FileEntry entry) throws Throwable {
        int result = 1;
        if (entry.isDirectory() && !isCancelled()) {
            boolean vault = VaultState.isVaultUri(entry.getUri());
            for (FileEntry fe : FileOps.enumFolder(entry.getUri(), true, null)) {
                if (vault && !VaultUtils.isFlaggedName(fe.getName())) {
                    continue;
                }
                result += countItems(fe);
            }
        }
        return result;
    }

    @Override
    public void onActivityReady() {
        publishProgress(new ProgressInfo[]{progress});
    }

    @Override
    public void setActivityProvider(ActivityProvider activityProvider) {
        this.listener = activityProvider;
        // The task starts only once the provider is set; the provider is later cast to
        // PrivoViaRunner and PrivoViaService.TaskNotification.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * The listener from finishTask may be null; when present it receives deletedEntries.
     */
    @Override
    public void onCancelled() {
        PrivoViaRunner runner = (PrivoViaRunner) listener;
        DeleteListener result = (DeleteListener) runner.finishTask();
        if (result != null) {
            result.onDeleteCancelled(deletedEntries);
        }
    }

    @Override
    public String getNotificationText() {
        return BaseApplication.get().getString(R.string.deleting_notification_title);
    }

    /**
     * Only the first ProgressInfo is forwarded, to the provider's notification.
     */
    @Override
    public void onProgressUpdate(ProgressInfo[] infos) {
        if (infos[0] != null) {
            ((PrivoViaService.TaskNotification) listener).publishProgress(infos[0]);
        }
    }

    /**
     * An error recorded by runTask takes precedence; otherwise the listener gets onDeleteFinished
     * with false.
     */
    @Override
    public void onTaskFinished() {
        PrivoViaRunner runner = (PrivoViaRunner) listener;
        DeleteListener result = (DeleteListener) runner.finishTask();
        if (result == null) {
            return;
        }
        if (error != null) {
            result.onDeleteError(this.error, deletedEntries);
            return;
        }
        result.onDeleteFinished(deletedEntries, false);
    }

    /**
     * Creates fresh params: copies the URIs, stores the base URI and marks fromTrash when the
     * scheme is "trash". A total of 1 with null itemCounts makes deleteAll count items anew.
     */
    public final void setup(ArrayList<Uri> uris, Uri uri, boolean permanent) {
        this.params = new DeleteParams();
        for (Uri uri1 : uris) {
            params.uris.add(uri1);
        }
        this.params.baseUri = uri.toString();
        this.params.permanent = permanent;
        this.params.fromTrash = "trash".equals(uri.getScheme());
        this.params.processed = 0;
        this.params.total = 1;
    }

    public final void deleteAll() throws Throwable {
        if (this.entries == null) {
            entries = new FileEntry[uris.size()];
            int i = 0;
            while (i < entries.length) {
                entries[i] = FileOps.getEntry(uris.get(i), null);
                i++;
            }
        }

        deletedEntries = new ArrayList<>();

        // Progress stays indeterminate while items are counted and becomes determinate once the
        // total is known.
        progress = new ProgressInfo();
        progress.indeterminate = true;
        progress.message = BaseApplication.get().getString(R.string.progress_message_for_deleting);
        progress.progress = params.processed;
        progress.max = params.total;
        publishProgress(new ProgressInfo[]{progress});

        DeleteFactory.DeleteAction action = factory.create();
        if (params.total <= 1 || params.itemCounts == null) { //No existing params
            // entryCounts holds the running item total after each entry
            entryCounts = new int[entries.length];
            IntArrayList counts = new IntArrayList(entries.length);
            int total = 0;
            // Example: a file then a folder holding 3 files gives counts 1 and 4, entryCounts 1
            // and 5, and a total of 5.
            for (int i = 0; i < entries.length; i++) {
                if (!isCancelled()) {
                    int count = 1;
                    if (entries[i].isDirectory()) {
                        count = countItems(entries[i]);
                    }
                    total += count;
                    entryCounts[i] = total;
                    counts.add(count);
                }
            }
            // Counts are kept only if counting finished, so a cancelled count leaves itemCounts
            // null and the next run counts again.
            if (!isCancelled()) {
                params.itemCounts = counts;
            }
            // Already processed items are added so progress continues: 3 processed plus 5 counted
            // gives 8.
            params.total = params.processed + total;
        } else {
            // Resumed run: rebuild the running totals from the stored counts, after the
            // items already processed.
            entryCounts = new int[entries.length];
            int total = params.processed;
            for (int i = 0; i < entries.length; i++) {
                // Each count is looked up by the entry URI's position in params.uris, since that
                // list and itemCounts shrink together as entries finish.
                total += params.itemCounts._data[params.uris.indexOf(entries[i].getUri())];
                entryCounts[i] = total;
            }
        }

        progress.indeterminate = false;
        progress.max = params.total;
        for (int i = 0; i < entries.length; i++) {
            if (isCancelled()) {
                break;
            }
            FileEntry entry = entries[i];
            currentProgressBase = entryCounts[i];
            progress.title = entry.getName();
            publishProgress(new ProgressInfo[]{progress});
            // Permanent mode only calls the action's moveToTrash here; fromTrash calls deleteEntry
            // and then deletes recursively; otherwise only deleteRecursive runs.
            if (params.permanent) {
                action.moveToTrash(entry);
            } else if (params.fromTrash) {
                action.deleteEntry(entry);
                deleteRecursive(entry);
            } else {
                deleteRecursive(entry);
            }

            // Progress jumps to the entry's end value even when fewer deletions were counted, as
            // in permanent mode.
            progress.progress = currentProgressBase;
            publishProgress(new ProgressInfo[]{progress});

            FileOps.deleteEntry(entry);

            deletedEntries.add(entry);

            // Checked after the entry is added to deletedEntries, so a cancel here reports it
            // while its URI and count stay in params.
            if (isCancelled()) {
                break;
            }

            // The finished URI and its count are removed at the same index to keep both lists
            // aligned for a resumed run: removing index 1 of counts [1,4,2] leaves [1,2] with
            // _count 2.
            int index = params.uris.indexOf(entry.getUri());
            params.uris.remove(index);
            IntArrayList counts = params.itemCounts;
            int[] data = counts._data;
            int removedCount = data[index];
            counts._count--;
            if (index < counts._count) {
                System.arraycopy(data, index + 1, data, index, counts._count - index);
            }
            // Progress now equals this entry's end value, which becomes the resume point.
            params.processed = (int) progress.progress;
        }
    }

    /**
     * Receives the outcome of a run; each method gets the entries handled so far.
     */
    public interface DeleteListener {
        void onDeleteFinished(List<FileEntry> entries, boolean shouldFinish);
        void onDeleteError(Throwable th, List<FileEntry> entries);
        void onDeleteCancelled(List<FileEntry> entries);
    }

    /**
     * Supplies the action deleteAll uses for the permanent and from-trash modes; one action is
     * created per deleteAll call.
     */
    public interface DeleteFactory {
        DeleteFactory DEFAULT = new DeleteFactory() {
            @Override
            public DeleteAction create() {
                return DeleteAction.NONE;
            }
        };

        DeleteAction create();

        interface DeleteAction {
            /**
             * NONE delegates to DeleteCallbackHelper: it never moves anything and deleteEntry does nothing.
             */
            DeleteAction NONE = new DeleteAction() {
                @Override
                public boolean moveToTrash(FileEntry fileEntry) throws IOException {
                    return DeleteCallbackHelper.isSkipped(this, fileEntry);
                }

                @Override
                public void deleteEntry(FileEntry fileEntry) {
                    DeleteCallbackHelper.onDelete(this, fileEntry);
                }
            };
            /**
             * deleteAll ignores the returned value.
             */
            boolean moveToTrash(FileEntry fileEntry) throws IOException;
            void deleteEntry(FileEntry fileEntry);
        }
    }

}
