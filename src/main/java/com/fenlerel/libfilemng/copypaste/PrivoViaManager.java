/*
 * Coordinates paste, cut, delete, compress and extract operations that run as tasks in a bound
 * background service, and passes their outcomes to a PasteOpListener. The public entry points
 * build a serializable op (CutOp, DeleteOp, PasteOp, CompressOp or ExtractOp) and start it on the
 * PendingOpActivity host. When an op executes, it takes a manager from the host's restored state,
 * stores its task in pendingTask and calls setProgressVisible. That call binds the service, or
 * calls startPendingTask if the service is already connected. startPendingTask either registers
 * the new task with the service or reattaches to a running task named by the activity intent's
 * "taskId" extra, and the task listener methods turn each outcome into an OpType and OpResult for
 * callback.
 */
package com.fenlerel.libfilemng.copypaste;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fenlerel.android.UriArrHolder;
import com.fenlerel.android.UriHolder;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.modaltaskservice.PrivoViaProgressActivity;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.dialog.DeleteConfirmationDialog;
import com.fenlerel.libfilemng.fragment.dialog.DeleteConfirmationDialogWithCheckbox;
import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp;
import com.fenlerel.libfilemng.safpermrequest.SafRequestOp;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.login.AccountChangedDialogListener;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.types.PremiumFeatures;

import app.core2.BaseApplication;
import app.share.callback.ShareCallback;
import app.privovia.PrivoVia;
import app.privovia.PrivoViaBinder;
import app.privovia.PrivoViaService;
import app.about.ClipboardUtils;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.accounts.files.FileEntry;
import app.errors.ErrorUtils;
import app.iap.web.GoPremiumActivity;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.backup.FileBrowserActivity;
import app.backup.FileManagerUtils;
import app.backup.PendingOpActivity;
import app.backup.UriOps;
import app.paste.DismissOnShowListener;
import app.paste.PasteConflicts;
import app.paste.PasteOpListener;
import app.paste.PasteTask;
import app.paste.ZipPasteTask;
import app.files.saf.SafFiles;
import e.k.deletion.CompressArgs;
import e.k.deletion.CompressTask;
import e.k.deletion.DeleteEntriesTask;
import e.k.deletion.DeleteParams;
import e.k.deletion.DeleteTask;
import app.vault.crypto.VaultState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Serves as the service connection and as the listener for paste, delete and compress tasks, so
 * one instance both owns the binding and reports results.
 */
public class PrivoViaManager
        implements
        ServiceConnection,
        PasteTask.PasteListener,
        DeleteTask.DeleteListener,
        CompressTask.CompressTaskListener {
    /**
     * Static, so replacing it affects every DeleteOp in the process; its matches result is one of
     * the conditions that decide whether a delete offers the trash instead of permanent deletion.
     */
    public static EntryPredicate entryPredicate = EntryPredicate.DEFAULT;
    /**
     * Set by an op's execute; startPendingTask consumes it and sets it back to null, and while it
     * is null startPendingTask reattaches to an existing task instead.
     */
    public PrivoVia pendingTask;

    /**
     * The task to attach when the service is bound.
     */
    public void setPendingTask(PrivoVia task) {
        pendingTask = task;
    }
    /**
     * Registered with taskBinder for a task id in reportTask, but only when both it and taskBinder
     * are non-null at that moment.
     */
    public PrivoViaBinder.TaskListener pendingListener;
    /**
     * The activity this manager is linked to; may be null.
     */
    public AppCompatActivity activity;
    /**
     * Host on which the pending ops are run.
     */
    public PendingOpActivity host;
    /**
     * Whether the progress UI is launched when the pending task starts.
     */
    public boolean showProgress = true;
    /**
     * When false, the progress UI is started with the no-hide extra.
     */
    public boolean allowHide = true;
    /**
     * Receives every onOpCompleted report. deleteEntriesWithOptions and pasteFromClipboard
     * overwrite it, even with null, and detachCallbacks clears it.
     */
    public PasteOpListener callback;
    /**
     * Whether the last delete started through this manager moves its entries to the recycle bin
     * (false: they are deleted for good).
     */
    public boolean deleteToBin;
    // true between bindService and unbind
    public boolean bound;
    /**
     * Set from the binder in onServiceConnected and cleared on disconnect and unbind;
     * startPendingTask dereferences it without a check, so it must be called only while this is
     * non-null.
     */
    public PrivoViaService service;
    /**
     * Last value given to setTaskPaused; on reattach it is passed to setTaskShowsUi so the task's
     * UI state matches the last pause or resume.
     */
    public boolean suspended;
    /**
     * Kept from onServiceConnected so reportTask can register pendingListener against a task id.
     */
    public PrivoViaBinder taskBinder;

    /**
     * No activity here, so nothing is bound until setProgressVisible runs for a pending task.
     */
    public PrivoViaManager() {
        this(null, null, null);
    }

    /**
     * @param activity   When null, the service is bound only once a task is started.
     * @param host       Host on which the pending ops are run
     * @param entryPoint Listener of the operation results; kept only when not null
     */
    public PrivoViaManager(AppCompatActivity activity, PendingOpActivity host,
                            PasteOpListener entryPoint) {
        this.activity = activity;
        this.host = host;
        if (entryPoint != null)
            this.callback = entryPoint;
        // Binding right away lets onServiceConnected reattach to a task named in this activity's
        // intent, even if no pendingTask has been set.
        if (activity != null) {
            bindService();
        }
    }

    public final void unbind() {
        if (!bound)
            return;
        // Chooses the context the same way bindService does, so the connection is released from
        // the same context that created it, provided activity has not changed in between.
        ContextWrapper context = activity == null
                ? BaseApplication.get()
                : activity;
        context.unbindService(this);
        // Resetting bound lets setProgressVisible bind again later instead of waiting on a
        // connection that no longer exists.
        bound = false;
        service = null;
    }

    @Override
    public void onDeleteError(Throwable e, List<FileEntry> notDeleted) {
        // Shows the error on the activity, then reports Failure with the entries that were left
        // undeleted.
        ErrorUtils.showThrowable(activity, e, null);
        if (callback != null)
            callback.onOpCompleted(OpType.Delete, OpResult.Failure, notDeleted, null);
    }

    @Override
    public void onCompressDone(FileEntry created) {
        if (callback != null) {
            // A single archive entry is wrapped in a one-element list; a null result is passed on
            // as null rather than as an empty list.
            List<FileEntry> created_ = (created == null)
                    ? null
                    : Arrays.asList(created);
            callback.onOpCompleted(
                    OpType.Compress,
                    OpResult.Success,
                    created_,
                    null);
        }
    }

    @Override
    public void onPasteStarted(@NonNull List<FileEntry> entries,
                               @NonNull Map<Uri, FileEntry> srcFileMap, @NonNull PasteArgs args) {
        if (callback != null) {
            // Adds the source entries to the caller's list, so the listener gets both lists in
            // one. If this throws NullPointerException, the exception is logged and an empty list
            // is reported instead.
            try {
                entries.addAll(srcFileMap.values());
            } catch (NullPointerException n) {
                Debug.logException(n);
                entries = Collections.emptyList();
            }
            callback.onOpCompleted(OpType.Paste, OpResult.Success, entries, args);
        }
    }

    @Override
    public void onCompressCancelled() {
        if (callback != null)
            callback.onOpCompleted(OpType.Compress, OpResult.Cancelled, null, null);
    }

    @Override
    public void onDeleteCancelled(List<FileEntry> notDeleted) {
        if (callback != null) {
            callback.onOpCompleted(OpType.Delete, OpResult.Cancelled, notDeleted, null);
        }
    }

    @Override
    public void onCompressFailed(Throwable e) {
        ErrorUtils.showThrowable(activity, e, null);
        if (callback != null) {
            callback.onOpCompleted(OpType.Compress, OpResult.Failure, null, null);
        }
    }

    @Override
    public void onPasteFinished(@NonNull List<FileEntry> entries,
                                @NonNull Map<Uri, FileEntry> srcFileMap, @NonNull PasteArgs args) {
        if (callback != null) {
            callback.onOpCompleted(OpType.Paste, OpResult.Cancelled, entries, args);
        }
    }

    @Override
    public void onDeleteFinished(List<FileEntry> nonTrashable,
                                 boolean dorleRia) {
        if (callback != null) {
            // Deletions flagged as dorleRia are reported as an expunge, not as a Delete.
            if (dorleRia) {
                callback.onOpCompleted(OpType.DorleRiaExpunge, OpResult.Success, nonTrashable, null);
            } else {
                callback.onOpCompleted(OpType.Delete, OpResult.Success, nonTrashable, null);
            }
        }
    }

    /**
     * Works only after onServiceConnected has stored taskBinder; before that, the listener is not
     * registered and is not queued either.
     */
    public void reportTask(int taskId) {
        if (pendingListener != null && taskBinder != null) {
            taskBinder.registerListener(pendingListener, taskId);
        }
    }

    public final void bindService() {
        // without an activity, bind through the application context
        ContextWrapper context = activity == null
                ? BaseApplication.get()
                : activity;
        // BIND_AUTO_CREATE creates the service if it is not running. bound becomes true at once,
        // before the connection arrives, which is why setProgressVisible also checks service.
        Intent serviceIntent = new Intent(context, PrivoViaServiceImpl.class);
        context.bindService(serviceIntent, this,
                Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        bound = true;
    }

    public void cutToFolder(Uri[] who, Uri src, Uri target,
                            PasteOpListener callback, boolean hasDirs) {
        moveToFolder(who, src, target, callback, hasDirs);
    }

    public void cutWithOptions(Uri[] who, Uri src, Uri target, boolean silent,
                               PasteOpListener callback, @Nullable String customTitle,
                               @Nullable String shareAfterSaveAccess,
                               @Nullable ShareCallback.Listener progressListener,
                               boolean hasDirs) {
        // Records the entries with silent set to true, so no toast appears, then pastes them
        // through the usual clipboard path.
        saveClipboard(false, R.plurals.number_cut_items, who, src, true, hasDirs);
        PasteArgs args = new PasteArgs();
        args.targetFolder.uri = target;
        args.customTitle = customTitle;
        args.customPrepareMsg = 0;
        args.shareAfterSaveAccess = shareAfterSaveAccess;
        args.progressListener = progressListener;
        pasteFromClipboard(args, callback);
        // pasteFromClipboard has already copied the clipboard URIs into args, so clearing here
        // does not empty this paste; it only stops a later paste from reusing them.
        ClipboardUtils.clearClipboard();
    }

    public void cutWithFlags(Uri[] who, Uri src, Uri target, boolean silent,
                             PasteOpListener callback, boolean hasDirs) {
        cutWithOptions(who, src, target, silent, callback, null, null, null, hasDirs);
    }

    public void cutToClipboard(Uri[] who, Uri src, boolean hasDirs) {
        // silent is false, so saveClipboard shows a toast with the number of items once the op
        // executes.
        CutOp op = new CutOp(who, src, false, hasDirs);
        op.start2(host);
    }

    /**
     * Saves the entries to the clipboard as cut, without showing a toast.
     */
    public void cutSilently(Uri[] who, Uri src) {
        // hasDirs is always recorded as false on this path.
        CutOp op = new CutOp(who, src, true, false);
        op.start2(host);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Any other binder type means a service this manager cannot use, so the connection is
        // dropped.
        if (binder instanceof PrivoViaBinder) {
            taskBinder = (PrivoViaBinder) binder;
            service = taskBinder.service;
            startPendingTask();
        } else {
            unbind();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only service is cleared; bound and taskBinder stay as they are, so unbind still releases
        // the connection.
        service = null;
    }

    public void deleteEntries(FileEntry[] who, Uri src, boolean maybeTrash, PasteOpListener callback) {
        deleteEntriesWithOptions(who, src, maybeTrash, callback, null, false);
    }

    public void deleteEntriesWithOptions(FileEntry[] who, Uri src, boolean maybeTrash,
                                         PasteOpListener callback, @Nullable String opStartAnalyticsSrc,
                                         boolean isFreeUpSpace) {
        // Set before the op starts, so confirmation, cancellation and task outcomes all reach this
        // listener; the DeleteOp also holds this manager, but only as a transient field.
        this.callback = callback;
        DeleteOp op = new DeleteOp(who, src, maybeTrash, this, opStartAnalyticsSrc, isFreeUpSpace);
        op.start2(host);
    }

    /**
     * Starts the pending task in the service, or otherwise reattaches to the task
     * named by the activity's intent.
     */
    public final void startPendingTask() {
        int taskId;
        boolean failed = false;
        // A new task: it is registered, started and optionally shown, and the manager then stops
        // tracking it.
        if (pendingTask != null) {
            // the service holds the task while activities come and go
            taskId = pendingTask.getId();
            // The record is stored in service.tasks under the task id, which is where the reattach
            // branch below later finds it.
            PrivoViaService.TaskNotification notification = service.new TaskNotification(
                    taskId, service, pendingTask, this);
            service.tasks.append(taskId, notification);
            Intent startIntent = new Intent(service, service.getClass());
            startIntent.putExtra("taskId", taskId);
            // Starting the service, and not only binding it, keeps it alive after the binding goes
            // away, following Android's service lifecycle.
            ActivityUtils.startService(startIntent);
            // launch the progress UI
            if (showProgress) {
                Intent i = new Intent(service, PrivoViaProgressActivity.class);
                i.putExtra("serviceClassName", service.getClass().getName());
                i.putExtra("taskId", taskId);
                if (!allowHide)
                    i.putExtra("no-hide", true);
                // With no activity, the progress screen is started from the application context,
                // and Android requires FLAG_ACTIVITY_NEW_TASK for that.
                if (activity == null) {
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BaseApplication.get().startActivity(i);
                } else {
                    activity.startActivity(i);
                }
            }
            pendingTask.attachActivity(service, activity);
            reportTask(taskId);
            // Clearing it sends the next connect or setProgressVisible call to the reattach
            // branch, so the same task is not started twice.
            pendingTask = null;
        } else {
            // reattach to the ongoing task named by the activity's intent
            taskId = activity.getIntent().getIntExtra("taskId", -1);
            Object found = service.tasks.get(taskId);
            // If service.tasks has no record for the id, the manager unbinds instead of
            // registering a listener.
            if (found == null) {
                failed = true;
            } else {
                PrivoViaService.TaskNotification record = (PrivoViaService.TaskNotification) found;
                // Locking the record while swapping in this manager and activity, then calling
                // notifyAll, wakes any thread waiting on the record so it sees both updates
                // together.
                synchronized (record) {
                    PrivoVia task = record.task;
                    // A record whose task is null is left unchanged but still counts as found, so
                    // reportTask and setTaskShowsUi still run for it.
                    if (task != null) {
                        task.onReattach();
                        record.result = this;
                        record.activity = activity;
                        record.notifyAll();
                    }
                }
            }
            if (!failed) {
                reportTask(taskId);
                service.setTaskShowsUi(taskId, suspended);
            } else
                unbind();
        }
    }

    @SuppressWarnings("ConstantConditions")
    public final void saveClipboard(boolean isCut, int resNumberMove,
                                    Uri[] filesToCopyMove, Uri src, boolean silent, boolean hasDirs) {
        // uriList stays null for an empty array, so only "cut" and "hasDirs" are written and the
        // size, base and index keys are left out.
        List<Uri> uriList = null;
        for (Uri uri : filesToCopyMove) {
            if (uriList == null)
                uriList = new ArrayList<>();
            uriList.add(uri);
        }

        SharedPreferences sp = BaseApplication.get()
                .getSharedPreferences("fileBroserClipboard", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Clearing first removes the index keys of a longer earlier list: if 5 URIs were stored
        // before and 2 are stored now, keys "2" to "4" would otherwise remain and be pasted.
        edit.clear();
        edit.putBoolean("cut", isCut);
        edit.putBoolean("hasDirs", hasDirs);
        if (uriList != null) {
            int selectedCnt = uriList.size();
            edit.putInt("size", selectedCnt);
            edit.putString("base_uri", src != null ? src.toString() : null);
            // Each URI is stored under its position as a string key, so for two URIs the keys are
            // "0" and "1" and size is 2.
            for (int i = 0; i < selectedCnt; i++) {
                edit.putString(String.valueOf(i), uriList.get(i).toString());
            }
        }
        edit.apply();
        if (!silent) {
            // Needs a non-null activity. The plural count is the length of the array passed in, so
            // an empty array still shows a zero-count toast.
            Toast.makeText(activity, activity.getResources().getQuantityString(resNumberMove, filesToCopyMove.length, filesToCopyMove.length), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves the given entries from {@code src} to {@code tgt}.
     */
    public void moveToFolder(Uri[] who, Uri src, Uri tgt, PasteOpListener callback, boolean hasDirs) {
        // Saved as a cut with silent set to true; pasteFromClipboard then reads those entries back
        // and replaces callback.
        saveClipboard(true, R.plurals.number_cut_items, who, src, true, hasDirs);
        PasteArgs args = new PasteArgs();
        args.targetFolder.uri = tgt;
        pasteFromClipboard(args, callback);
    }

    public void detachCallbacks() {
        // Cleared first so that nothing reported during detachment reaches the old listener.
        callback = null;
        if (service != null) {
            AppCompatActivity oldActivity = activity;
            // Removes the activity from every task record in the service so that running tasks
            // stop referring to it; the tasks themselves keep going.
            for (int i = 0; i < service.tasks.size(); ++i) {
                service.clearActivity((PrivoViaService.TaskNotification) service.tasks.valueAt(i), oldActivity);
            }
        }
        if (bound)
            unbind();
    }

    public void resumeTasks() {
        setTaskPaused(false);
    }

    public void pauseTasks() {
        setTaskPaused(true);
    }

    public void pasteFromClipboard(@NonNull PasteArgs args, PasteOpListener callback) {
        // Returns before callback is replaced, so the listener from an earlier operation stays in
        // place.
        if (ClipboardUtils.isClipboardEmpty()) {
            // there is nothing to paste!
            return;
        }
        // listen to paste events
        this.callback = callback;
        // The base URI and the cut and directory flags come from ClipboardUtils, which reads the
        // same clipboard that saveClipboard writes.
        args.base.uri = ClipboardUtils.getClipboardUri();
        UriArrHolder target = args.filesToPaste;
        List<Uri> uriList = new ArrayList<>();
        SharedPreferences sp = BaseApplication.get()
                .getSharedPreferences("fileBroserClipboard", Context.MODE_PRIVATE);
        // Collects every String value except "base_uri", which leaves only the numbered URI
        // entries; "cut" and "hasDirs" are booleans and "size" is an int, so the instanceof check
        // skips them.
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            final String key = entry.getKey();
            final Object value = entry.getValue();
            if (!key.equals("base_uri") && value instanceof String)
                uriList.add(Uri.parse((String) value));
        }
        target.arr = uriList;
        args.isCut = ClipboardUtils.isCutInClipboard();
        args.hasDir = ClipboardUtils.hasDirsInClipboard();
        PasteOp op = new PasteOp(args);

        op.start2(host);
    }

    public final void setTaskPaused(boolean paused) {
        suspended = paused;
        // Requires a non-null activity, because the task id comes from its intent.
        int taskId = activity.getIntent().getIntExtra("taskId", -1);
        // suspended is stored even when the service is not connected, so a later reattach in
        // startPendingTask applies it.
        if (service != null)
            service.setTaskShowsUi(taskId, paused);
    }

    // sets whether the progress UI is shown for the pending task, then starts it
    public final void setProgressVisible(boolean on) {
        showProgress = on;
        // There are three cases: bound and connected starts the task now; bound but not yet
        // connected does nothing, because onServiceConnected will start it; unbound binds, and the
        // start follows on connect.
        if (bound) {
            if (service != null)
                startPendingTask();
        } else
            bindService();
    }

    public enum OpType {
        Paste,
        Delete,
        Compress,
        DorleRiaRestore,
        DorleRiaExpunge,
        DorleRiaEmptyBin,
    }

    public enum OpResult {
        Success,
        Failure,
        Cancelled
    }

    public interface EntryPredicate {
        /**
         * The default implementation passes itself and the entries to PasteConflicts.hasConflict
         * and returns that answer.
         */
        EntryPredicate DEFAULT = new EntryPredicate() {
            @Override
            public boolean matches(FileEntry[] entries) {
                return PasteConflicts.hasConflict(this, entries);
            }
        };

        boolean matches(FileEntry[] entries);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static class ExtractOp extends FolderAndEntriesSafOp {
        private final UriHolder archive = new UriHolder();

        /**
         * The destination goes in the inherited folder holder and the archive in its own holder.
         */
        public ExtractOp(Uri archive, Uri dst) {
            folder.uri = dst;
            this.archive.uri = archive;
        }

        @Override
        public void execute(PendingOpActivity fc) {
            // createRestoredState must return a PrivoViaManager; Debug.check asserts this before
            // the cast that depends on it.
            Object restored = fc.createRestoredState();
            Debug.check(restored instanceof PrivoViaManager);
            PrivoViaManager task_manager = (PrivoViaManager) restored;
            // The task unpacks archive.uri into folder.uri as that field stands when the op
            // executes.
            ZipPasteTask task = new ZipPasteTask(archive.uri, folder.uri);
            task_manager.pendingTask = task;
            task_manager.setProgressVisible(true);
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static class CutOp extends FolderAndEntriesSafOp {
        private static final long serialVersionUID = -4960721062747055405L;
        private final UriArrHolder _entries = new UriArrHolder();
        private boolean silent; // no toast when the entries are saved to the clipboard
        private boolean hasDir;

        public CutOp(Uri[] target, Uri src, boolean silent, boolean hasDir) {
            // Arrays.asList wraps the caller's array, so later writes to that array show through
            // in _entries.
            _entries.arr = Arrays.asList(target);
            folder.uri = src;
            this.silent = silent;
            this.hasDir = hasDir;
        }

        @Override
        public int getEntryCount() {
            // Reports 0 when no list is held rather than failing.
            return _entries.arr != null ? _entries.arr.size() : 0;
        }

        @Override
        public void execute(PendingOpActivity fc) {
            List<Uri> list = new ArrayList<>();
            // Each URI must resolve to CONVERSION_NEEDED or NOT_PROTECTED. URIs that need
            // conversion are replaced by their converted form and dropped when conversion returns
            // null, and the rest are kept as they are.
            for (Uri uri : _entries.arr) {
                SafStatus status = SafFiles.resolveStatus(uri, fc);
                Debug.checkWithMessage(status == SafStatus.CONVERSION_NEEDED
                        || (status == SafStatus.NOT_PROTECTED), "" + status);
                if (status.equals(SafStatus.CONVERSION_NEEDED)) {
                    Uri newUri = SafRequestOp.convert(uri);
                    if (newUri == null)
                        continue;
                    list.add(newUri);
                } else {
                    list.add(uri);
                }
            }
            Uri[] newE = list.toArray(new Uri[list.size()]);
            Object restored = fc.createRestoredState();
            Debug.check(restored instanceof PrivoViaManager);
            PrivoViaManager task_manager = (PrivoViaManager) restored;
            // The clipboard is written through the restored manager, so that manager's activity
            // shows any toast.
            task_manager.saveClipboard(
                    // cut
                    true,
                    R.plurals.number_cut_items,
                    // filesToCopyMove
                    newE,
                    folderUriModified
                            ? FileEntry.SHORTCUTS_DIR_URI
                            : folder.uri,
                    silent, hasDir);
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static class DeleteOp extends FolderAndEntriesSafOp {
        public static final int NONE = 0;
        private static final long serialVersionUID = 2994713321292372008L;
        private boolean maybeTrash; // whether the entries may go to the trash
        public transient PrivoViaManager manager; // not serialized
        @Nullable
        private final String opStartAnalyticsSrc;
        /**
         * Comes from the isFreeUpSpace flag; when true, the trash is never offered, whatever the
         * other conditions say.
         */
        private boolean isAnalyzer;

        public DeleteOp(FileEntry[] who, Uri src, boolean maybeTrash, PrivoViaManager manager,
                        @Nullable String opStartAnalyticsSrc, boolean isAnalyzer) {
            folder.uri = src;
            this.maybeTrash = maybeTrash;
            this.entries = who;
            this.manager = manager;
            this.opStartAnalyticsSrc = opStartAnalyticsSrc;
            this.isAnalyzer = isAnalyzer;
        }

        @Nullable
        public static String getAnalyticsSrc(DeleteOp operation) {
            return operation.opStartAnalyticsSrc;
        }

        /**
         * Chooses between two task types. If UriOps.deletesByEntries accepts the folder, a
         * DeleteEntriesTask is built and deleteToBin is forced to false; otherwise a DeleteTask is
         * set up with willShortcut and deleteToBin copies it. Either way, the task becomes the
         * restored manager's pendingTask and progress is shown.
         */
        public static void runDelete(DeleteOp operation,
                                     PendingOpActivity fc,
                                     boolean willShortcut,
                                     boolean needsLoading,
                                     @Nullable String opStartAnalyticsSrc
        ) {
            // A non-null analytics source sends one event tagged with that source before the
            // delete starts.
            if (null != opStartAnalyticsSrc) {
                FirebaseEvent event = Analytics.newEvent("analyzer_freeup_space_from_card");
                event.putParam("freeup_space_from", opStartAnalyticsSrc);
                event.send();
            }
            if (UriOps.deletesByEntries(operation.folder.uri)) {
                DeleteEntriesTask task = new DeleteEntriesTask();
                Uri sourceUri = operation.folder.uri;
                FileEntry[] entries = operation.entries;
                task.entries = entries;
                ArrayList<Uri> list = new ArrayList<>();
                for (FileEntry entry : entries) {
                    list.add(entry.getUri());
                }
                task.state = new DeleteParams();
                for (Uri uri : list) {
                    task.state.uris.add(uri);
                }
                task.state.baseUri = sourceUri.toString();
                DeleteParams state = task.state;
                // Progress starts at 0 of the entry count, so three entries give a total of 3.
                state.processed = 0;
                state.total = task.entries.length;
                Object restored = fc.createRestoredState();
                Debug.check(restored instanceof PrivoViaManager);
                PrivoViaManager task_manager = (PrivoViaManager) restored;
                task_manager.pendingTask = task;
                task_manager.deleteToBin = false;
                task_manager.setProgressVisible(true);
            } else {
                DeleteTask task = new DeleteTask();
                // For a folder that needs loading, the task gets only URIs and the base, with no
                // FileEntry array attached.
                if (needsLoading) {
                    ArrayList<Uri> list = new ArrayList<>();
                    for (FileEntry entry : operation.entries) {
                        list.add(entry.getUri());
                    }
                    Uri base = operation.folder.uri;
                    task.uris = list;
                    task.setup(list, base, willShortcut);
                } else {
                    Uri sourceUri = operation.folder.uri;
                    FileEntry[] entries = operation.entries;
                    // Here the FileEntry array is attached as well as the URI list.
                    FileEntry[] entries1 = entries;
                    task.entries = entries1;
                    ArrayList<Uri> list = new ArrayList<>();
                    for (FileEntry entry : entries) {
                        list.add(entry.getUri());
                    }
                    task.setup(list, sourceUri, willShortcut);
                }
                Object restored = fc.createRestoredState();
                Debug.check(restored instanceof PrivoViaManager);
                PrivoViaManager task_manager = (PrivoViaManager) restored;
                task_manager.pendingTask = task;
                task_manager.deleteToBin = willShortcut;
                task_manager.setProgressVisible(true);
            }
        }

        @Override
        public void execute(PendingOpActivity fc) {
            int messageId;
            boolean willShortcut = false;
            // Trash is offered only when all conditions hold. Example: a "file" folder with no
            // writable path, feature flags on, a predicate match, no analyzer flag and a folder
            // outside the vault gives true; if any one fails, willShortcut stays false and the
            // delete is permanent.
            if (maybeTrash) {
                FileEntry[] for_deletion = entries;
                Uri parent_uri = folder.uri;
                // trash only applies to "file" entries outside the vault when the feature is available
                willShortcut = FileManagerUtils.isFmFeaturesEnabled() &&
                        PremiumFeatures.PF_SHORTCUTS.isEnabled()
                        &&
                        entryPredicate.matches(for_deletion)
                        &&
                        "file".equals(parent_uri.getScheme()) &&
                        null == FileManagerUtils.resolveWritablePath(parent_uri.getPath())
                        &&
                        !isAnalyzer
                        &&
                        !VaultState.isVaultUri(folder.uri);
            }
            String target;
            // With one entry, its name is shown and the message depends on whether it is a
            // directory and whether the trash applies; with several entries, no name is shown and
            // only the trash choice picks the message.
            if (entries.length == 1) {
                target = entries[0].getName();
                if (willShortcut)
                    messageId = entries[0].isDirectory()
                            ? R.string.confirm_trash_folder
                            : R.string.confirm_trash;
                else
                    messageId = entries[0].isDirectory()
                            ? R.string.delete_folder_permanently_dialog_msg
                            : R.string.delete_permanently_dialog_msg;
            } else {
                target = null;
                messageId = willShortcut
                        ? R.string.multi_delete_message2
                        : R.string.delete_multiple_files_permanently_dialog_msg;
            }
            Dialog dlg;
            if (willShortcut) {
                PendingOpActivity host = fc;
                String permanent_action = BaseApplication.get().getString(R.string.delete_permanently);
                DeleteConfirmationDialogWithCheckbox.CheckboxCallback cb = new DeleteConfirmationDialogWithCheckbox.CheckboxCallback() {
                    @Override
                    public void onConfirmed() {
                        // The plain confirm in the checkbox dialog deletes permanently, because
                        // willShortcut is passed as false.
                        runDelete(DeleteOp.this, fc, false, false, getAnalyticsSrc(DeleteOp.this));
                    }

                    @Override
                    public void onCheckedConfirmed(boolean checked) {
                        // Trash is recomputed at confirm time, and checking the box always makes
                        // it false, so the delete becomes permanent.
                        boolean canShortcutWithoutAlert = FileManagerUtils.isFmFeaturesEnabled() &&
                                PremiumFeatures.PF_SHORTCUTS.isEnabled()
                                &&
                                entryPredicate.matches(entries)
                                &&
                                "file".equals(folder.uri.getScheme()) && !checked;
                        runDelete(DeleteOp.this, host, canShortcutWithoutAlert, false, getAnalyticsSrc(DeleteOp.this));

                        // After the delete is queued, the premium screen may open on the same
                        // host.
                        if (MonetizationUtils.checkAdditionalTrialPopup(true, "AdditionalTrialFromDelete")) {
                            GoPremiumActivity.startGoPremiumFCActivity(host, "AdditionalTrialFromDelete");
                        }
                    }

                    @Override
                    public void onCancelled() {
                        // the manager is transient, so it may be missing
                        if (null != manager) {
                            // manager is transient and null after deserialization, so the
                            // cancellation is reported only when it is still set.
                            PasteOpListener c = manager.callback;
                            if (c != null) {
                                c.onOpCompleted(OpType.Delete, OpResult.Cancelled, null, null);
                            }
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(fc);
                dlg = DeleteConfirmationDialog.buildDialog(builder,
                        new DeleteConfirmationDialogWithCheckbox(builder.getContext(), cb, target, messageId, permanent_action),
                        R.string.delete);
            } else {
                DeleteConfirmationDialog.Callback cb = new DeleteConfirmationDialog.Callback() {
                    @Override
                    public void onConfirmed() {
                        PendingOpActivity d = fc;
                        // When the host is a file browser showing a DirFragment, that fragment's
                        // dialog is dismissed before the delete starts.
                        if (d instanceof FileBrowserActivity) {
                            Fragment current = d.getCurrentFragment();
                            if (current instanceof DirFragment) {
                                ((DirFragment) current).dismissDialog();
                            }
                        }
                        // Folders with the "srf" scheme take the URI-only DeleteTask setup in
                        // runDelete.
                        boolean needsLoading = "srf".equals(folder.uri.getScheme());
                        runDelete(DeleteOp.this, fc, false, needsLoading, getAnalyticsSrc(DeleteOp.this));
                    }

                    @Override
                    public void onCancelled() {
                        if (null != manager) {
                            PasteOpListener l = manager.callback;
                            if (l != null) {
                                l.onOpCompleted(OpType.Delete, OpResult.Cancelled, null, null);
                            }
                        }

                    }
                };
                int dialogTitleId = R.string.delete;
                AlertDialog.Builder builder = new AlertDialog.Builder(fc);
                dlg = DeleteConfirmationDialog.buildDialog(builder,
                        new DeleteConfirmationDialog(builder.getContext(), cb, target, messageId),
                        dialogTitleId);
            }
            // One listener serves both show and dismiss for whichever dialog was built.
            AccountChangedDialogListener listen = new AccountChangedDialogListener(fc, DismissOnShowListener.instance);
            dlg.setOnShowListener(listen);
            dlg.setOnDismissListener(listen);
            DialogUtils.showDialog(dlg);
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static class PasteOp extends FolderAndEntriesSafOp {
        private static final long serialVersionUID = -5432314340948171736L;
        private final PasteArgs args;

        public PasteOp(Uri base, ArrayList<Uri> who, boolean cut, Uri cur,
                       boolean hasDir, boolean did,
                       @Nullable String title, int customPrepareMsg
        ) {
            // Convenience form: the last two PasteArgs values are passed as null.
            this(new PasteArgs(base, who, cut, cur, hasDir, did,
                    title, customPrepareMsg, null, null)
            );
        }

        public PasteOp(PasteArgs args) {
            folder.uri = args.targetFolder.uri;
            this.args = args;
        }

        @Override
        public int getEntryCount() {
            return args.filesToPaste.arr != null ? args.filesToPaste.arr.size() : 0;
        }

        @Override
        public void execute(PendingOpActivity fc) {
            Object restored = fc.createRestoredState();
            Debug.check(restored instanceof PrivoViaManager);
            PrivoViaManager task_manager = (PrivoViaManager) restored;
            // Copies folder.uri back into args, so the PasteTask targets the folder the op holds
            // when it executes, not the one captured at construction.
            args.targetFolder.uri = folder.uri;
            PasteTask task = new PasteTask(args);
            task_manager.pendingTask = task;
            // show progress
            task_manager.setProgressVisible(true);
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static class CompressOp extends FolderAndEntriesSafOp {
        private static final long serialVersionUID = 2994713321292372008L;
        @SuppressWarnings("FieldCanBeLocal")
        private String _archiveName;

        public CompressOp(FileEntry[] who, Uri src, String archiveName) {
            folder.uri = src;
            entries = who;
            _archiveName = archiveName;
        }

        @Override
        public void execute(PendingOpActivity fc) {
            CompressTask compressTask = new CompressTask();

            Uri sourceUri = folder.uri;
            String archiveName = _archiveName;
            FileEntry[] entries = this.entries;

            compressTask.entries = entries;
            compressTask.state = new CompressArgs();
            // Paths are stored as URI strings in entry order.
            for (FileEntry entry : entries) {
                compressTask.state.paths.add(entry.getUri().toString());
            }
            CompressArgs state = compressTask.state;
            state.baseUri = sourceUri;
            state.archiveName = archiveName;
            state.current = 0;
            // Progress runs 0 of 1 whatever the entry count, so five entries still give a total of
            // 1.
            state.total = 1;
            Object restored = fc.createRestoredState();
            Debug.check(restored instanceof PrivoViaManager);
            PrivoViaManager task_manager = (PrivoViaManager) restored;
            task_manager.pendingTask = compressTask;
            task_manager.setProgressVisible(true);
        }
    }
}
