package e.k.deletion;

import android.net.Uri;
import android.os.AsyncTask;

import app.accounts.files.FileEntry;
import app.backup.FileOps;
import app.backup.UriOps;
import app.core2.BaseApplication;
import app.privovia.ActivityProvider;
import app.privovia.PrivoViaBase;
import app.privovia.PrivoViaRunner;
import app.privovia.PrivoViaService;
import app.privovia.ProgressInfo;

import com.fenlerel.filemano.R;
import com.fenlerel.list.IntArrayList;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.util.IoUtils;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

import java.io.File;
import java.io.InputStream;

/**
 * Background modal task that zips the given roots into one archive named state.archiveName in
 * state.baseUri, publishes progress and reports the outcome through the runner's
 * CompressTaskListener. Written roots leave state.paths, so a resumed task writes only the rest.
 */
public class CompressTask extends PrivoViaBase {
    public FileEntry[] entries;
    public CompressArgs state;
    public ProgressInfo progress;
    public Throwable error;
    public FileEntry archiveEntry;
    public ActivityProvider listener;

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
            compressFiles();
        } catch (CanceledException e) {
            cancel(true);
        } catch (Throwable t) {
            // Kept for onTaskFinished, which passes it to the listener.
            error = t;
        }
    }

    public final void compressFiles() throws Throwable {
        // Entries are built from the saved paths only when not already supplied.
        if (entries == null) {
            entries = new FileEntry[state.paths.size()];
            for (int i = 0; i < entries.length; i++) {
                entries[i] = FileOps.getEntry(Uri.parse(state.paths.get(i)), null);
            }
        }

        progress = new ProgressInfo();
        progress.indeterminate = true;
        progress.message = BaseApplication.get().getString(R.string.compress_file_msg, state.archiveName);
        progress.progress = state.current;
        progress.max = state.total;
        publishProgress(new ProgressInfo[]{progress});

        // The new total is the items already written plus the remaining ones: 4 done and 6 left
        // give 10.
        if (state.total <= 1 || state.itemCounts == null) {
            IntArrayList counts = new IntArrayList(entries.length);
            int total = 0;
            for (int i = 0; i < entries.length && !isCancelled(); i++) {
                int count = countItems(entries[i]);
                total += count;
                counts.add(count);
            }
            if (!isCancelled()) {
                state.itemCounts = counts;
            }
            state.total = state.current + total;
        }

        UriOps.EntryPipeStream ous = null;
        ZipArchiveOutputStream zipOut = null;
        try {
            ous = UriOps.openUploadPipe(null, state.baseUri, state.archiveName, state.archiveName, false, false);
            zipOut = new ZipArchiveOutputStream(ous);

            // 8 KiB copy buffer, reused for every file.
            byte[] iobuf = new byte[0x2000];

            progress.indeterminate = false;
            progress.max = state.total;
            publishProgress(new ProgressInfo[]{progress});

            for (int i = 0; i < entries.length && !isCancelled(); i++) {
                FileEntry entry = entries[i];
                progress.progress = state.current;
                progress.title = entry.getDisplayName();
                publishProgress(new ProgressInfo[]{progress});

                writeEntry(zipOut, entry, iobuf, "");

                // A written root leaves paths and itemCounts at the same index.
                synchronized (this) {
                    if (isCancelled()) {
                        break;
                    }
                    int index = state.paths.indexOf(entry.getUri().toString());
                    if (index >= 0) {
                        state.paths.remove(index);
                        IntArrayList counts = state.itemCounts;
                        if (counts != null && index < counts._count) {
                            counts._count--;
                            System.arraycopy(counts._data, index + 1, counts._data, index, counts._count - index);
                        }
                    }
                }
            }
        } finally {
            IoUtils.closeStream(zipOut);
            if (ous != null) {
                archiveEntry = ous.getResultEntry();
            }
            // A cancelled run deletes the partial archive; a finished local one is refreshed.
            if (isCancelled()) {
                deleteArchive();
            } else if (archiveEntry != null && "file".equals(archiveEntry.getUri().getScheme())) {
                UriOps.refreshFileUri(archiveEntry.getUri());
            }
        }
    }

    /**
     * Folder names end in "/" and prefix their children: "docs/" is followed by "docs/a.txt".
     */
    public final void writeEntry(ZipArchiveOutputStream zipOut, FileEntry fileInfo, byte[] iobuf, String prefix) throws Throwable {
        if (isCancelled()) {
            return;
        }
        boolean folder = fileInfo.isRoot();
        String name = folder ? (prefix + fileInfo.getName() + "/") : (prefix + fileInfo.getName());

        InputStream ins = null;
        try {
            zipOut.putArchiveEntry(new ZipArchiveEntry(name));
            if (!folder) {
                ins = fileInfo.openContent();
                // Copying stops at the end of the stream or as soon as the task is cancelled.
                for (int n; !isCancelled() && (n = ins.read(iobuf)) != -1; ) {
                    zipOut.write(iobuf, 0, n);
                }
            }
            zipOut.closeArchiveEntry();

            state.current++;
            progress.progress = state.current;
            publishProgress(new ProgressInfo[]{progress});
        } finally {
            IoUtils.closeStream(ins);
        }
        // Children are written after the folder's own entry.
        if (folder) {
            for (FileEntry child : UriOps.enumFolder(fileInfo.getUri(), true, null)) {
                writeEntry(zipOut, child, iobuf, name);
            }
        }
    }

    /**
     * The entry plus every descendant: a folder holding two files gives 3. Once cancelled, each
     * folder counts as 1.
     */
    public final int countItems(FileEntry entry) throws Throwable {
        int result = 1;
        if (entry.isRoot() && !isCancelled()) {
            for (FileEntry child : UriOps.enumFolder(entry.getUri(), true, null)) {
                result += countItems(child);
            }
        }
        return result;
    }

    /**
     * Best effort: a failure while deleting the partial archive is ignored.
     */
    public final void deleteArchive() {
        if (archiveEntry != null) {
            try {
                UriOps.delete(archiveEntry);
            } catch (Throwable ignored) {
            }
        }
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

    @Override
    public String getNotificationText() {
        return BaseApplication.get().getString(R.string.compress_progress_message);
    }

    @Override
    public void onProgressUpdate(ProgressInfo[] infos) {
        if (infos[0] != null) {
            ((PrivoViaService.TaskNotification) listener).publishProgress(infos[0]);
        }
    }

    @Override
    public void onCancelled() {
        deleteArchive();
        CompressTaskListener result = (CompressTaskListener) ((PrivoViaRunner) listener).finishTask();
        if (result != null) {
            result.onCompressCancelled();
        }
    }

    @Override
    public void onTaskFinished() {
        CompressTaskListener result = (CompressTaskListener) ((PrivoViaRunner) listener).finishTask();
        if (result == null) {
            return;
        }
        if (error != null) {
            result.onCompressFailed(error);
            return;
        }
        // The media scan runs only for a local target that produced an archive.
        if ("file".equals(state.baseUri.getScheme()) && archiveEntry != null) {
            File archive = new File(state.baseUri.getPath(), state.archiveName);
            if (archive.exists()) {
                UriOps.scanMediaFile(archive);
            }
        }
        result.onCompressDone(archiveEntry);
    }

    public interface CompressTaskListener {
        void onCompressDone(FileEntry created);

        void onCompressCancelled();

        void onCompressFailed(Throwable e);
    }
}
