/*
 * Coordinates a paste worker thread with the dialogs on the UI thread. The worker holds this
 * object's monitor and calls waitForAnswer with one of the flag arrays. That method sets the flag,
 * releases the runner's wake lock, posts DialogRunnable to the main handler and calls wait(). The
 * dialog's buttons call onClick, which is synchronized; it records choice and applyToAll, clears
 * the matching flag and dialog reference, and calls notify(). The worker loops until its flag is
 * false, reposting the runnable after each wake-up. buildMessage must run first, because it fills
 * errorMessage and hasSkipOption, which the dialogs read.
 */
package app.paste;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AlertDialog;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.copypaste.PasteArgs;

import app.accounts.files.FileEntry;
import app.backup.PasswordDialog;
import app.core2.BaseApplication;
import app.privovia.ActivityProvider;
import app.privovia.PrivoViaRunner;
import app.share.picker.ShareErrorDialogHelper;
import com.fenlerel.office.util.DialogUtils;

import java.util.List;
import java.util.Map;

public class PasteDialogController implements PasteMarker, PasswordDialog.PasswordListener, DialogInterface.OnClickListener {

    /**
     * These texts load when the class is initialised, so BaseApplication.get() must already return
     * the application by then.
     */
    public static final CharSequence overwriteTitle = BaseApplication.get().getText(R.string.overwrite_file_msg2);
    public static final CharSequence mergeMessage = BaseApplication.get().getText(R.string.merge_folder_msg);

    /**
     * Positional tokens that buildMessage replaces with the source name and the destination name.
     */
    public static final String placeholders[] = new String[]{"%1$s", "%2$s"};

    /** Flags telling which dialog should be visible. */
    public boolean mergeShown[] = new boolean[1];
    /**
     * Each flag is a one-element array, so waitForAnswer can take it as a parameter and still see
     * the element that onClick clears.
     */
    public boolean overwriteShown[] = new boolean[1];
    public boolean passwordShown[] = new boolean[1];
    /** The password flag under the name PasswordDismissListener clears to wake the worker. */
    public final boolean waiting[] = passwordShown;
    public boolean errorShown[] = new boolean[1];
    public boolean firstPromptShown[] = new boolean[1];
    public boolean secondPromptShown[] = new boolean[1];

    /**
     * Cast to PrivoViaRunner wherever a context, the wake lock, resume or finishTask is needed.
     */
    public ActivityProvider host;

    public String password;
    /**
     * These references are compared by identity in onClick to decide which flag to clear; a
     * clicked dialog's reference is set to null.
     */
    public AlertDialog errorDialog;
    public Dialog firstPromptDialog;
    public Dialog secondPromptDialog;
    public AlertDialog overwriteDialog;
    public AlertDialog mergeDialog;

    /**
     * Read from the apply-for-all checkbox, but only for the overwrite and merge dialogs.
     */
    public boolean applyToAll;
    /** Valid in the context of a dialog. */
    public int choice;

    @MainThread
    public PasteDialogController() {}

    /**
     * Notifies the paste listener, if any, that the paste has started
     * (success = false) or finished (success = true).
     */
    @MainThread
    public void notifyResult(boolean success, @NonNull List<FileEntry> entries,
                              @NonNull Map<Uri, FileEntry> map, @Nullable PasteArgs pa) {
        // finishTask is called for both the started and the finished notice, and its result is
        // taken as the listener.
        PasteTask.PasteListener remove = (PasteTask.PasteListener) ((PrivoViaRunner) host).finishTask();
        if (remove == null) {
            return;
        }
        if (success) {
            remove.onPasteFinished(entries, map, pa);
        } else {
            remove.onPasteStarted(entries, map, pa);
        }
    }

    /**
     * Set only while waitForAnswer is running, and cleared in its finally block.
     */
    public Activity activity;
    /**
     * waitForAnswer's errorMessage parameter shadows this field and goes only to host.getActivity.
     * The dialogs always show this field.
     */
    public CharSequence errorMessage = null;
    public final ShareErrorDialogHelper progress = new ShareErrorDialogHelper();

    @MainThread
    public static void dismissSafely(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable th) {}
    }

    /**
     * Set by buildMessage. When true, the error dialog offers retry, cancel and skip; otherwise it
     * offers only OK.
     */
    public boolean hasSkipOption;

    /**
     * Example: isDir false, sourceName "a.txt" and destName "docs". The file pattern gets %1$s
     * replaced by "a.txt" and %2$s by "docs", then a blank line, then the error text. If either
     * name is empty, the result is the error text alone and hasSkipOption becomes false.
     */
    public final CharSequence buildMessage(@NonNull PasteTask state, @NonNull String error,
                                      boolean isDir, @NonNull String sourceName, @NonNull String destName) {
        SpannableStringBuilder sb = new SpannableStringBuilder();

        if (!TextUtils.isEmpty(sourceName) && !TextUtils.isEmpty(destName)) {
            CharSequence pattern;
            if (isDir) {
                // Each pattern is loaded once and cached on the task, so later conflicts in the
                // same task reuse it.
                if (state.promptTitle == null) {
                    state.promptTitle = BaseApplication.get().getText(R.string.dir_paste_error);
                }
                pattern = state.promptTitle;
            } else {
                if (state.promptMessage == null) {
                    state.promptMessage = BaseApplication.get().getText(R.string.file_paste_error_dir);
                }
                pattern = state.promptMessage;
            }
            // Each token in placeholders is replaced by the string at the same index.
            sb.append(TextUtils.replace(pattern, placeholders, new String[]{sourceName, destName}));
            sb.append("\n\n");
            hasSkipOption = true;
        } else {
            hasSkipOption = false;
        }

        sb.append(error);
        errorMessage = sb;
        return sb;
    }

    @UiThread
    public final void showErrorDialog() {
        // Any earlier error dialog is closed first, because the worker reposts DialogRunnable each
        // time it wakes while the flag is still set.
        dismissSafely(errorDialog);
        Context appCtx = ((PrivoViaRunner) host).getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(appCtx);
        builder.setTitle(appCtx.getString(R.string.error_dialog_title));
        // The dialog cannot be cancelled because only onClick clears the flag. A cancelled dialog
        // would leave the worker waiting.
        builder.setCancelable(false);
        if (hasSkipOption) {
            builder.setPositiveButton(appCtx.getString(R.string.retry), this);
            builder.setNegativeButton(appCtx.getString(R.string.cancel), this);
            builder.setNeutralButton(appCtx.getString(R.string.btn_skip), this);
        } else {
            builder.setPositiveButton(appCtx.getString(R.string.ok), this);
        }
        builder.setMessage(errorMessage);
        errorDialog = builder.create();
        DialogUtils.showDialog(errorDialog);
    }

    @UiThread
    public final void showMergeDialog() {
        Context context = ((PrivoViaRunner) host).getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The inflater uses the builder's themed context, so the custom view matches the dialog
        // theme.
        LayoutInflater inf = LayoutInflater.from(builder.getContext());
        View v = inf.inflate(R.layout.ask_overwrite, null);
        builder.setTitle(R.string.btn_merge);
        builder.setView(v);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.btn_merge), this);
        builder.setNeutralButton(context.getString(R.string.btn_duplicate), this);
        builder.setNegativeButton(context.getString(R.string.btn_skip), this);
        mergeDialog = builder.create();
        DialogUtils.showDialog(mergeDialog);
        // Views are looked up only after the dialog is shown, because its content is installed
        // then.
        TextView messageView = mergeDialog.findViewById(R.id.ask_message);
        messageView.setText(errorMessage);
        CheckBox applyAll = mergeDialog.findViewById(R.id.apply_for_all);
        // The merge dialog labels the checkbox for folders; the overwrite dialog uses the general
        // label.
        applyAll.setText(R.string.apply_for_all_folders);
    }

    @UiThread
    public final void showOverwriteDialog() {
        Context context = ((PrivoViaRunner) host).getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inf = LayoutInflater.from(context);
        View v = inf.inflate(R.layout.ask_overwrite, null);
        builder.setView(v);
        builder.setTitle(context.getString(R.string.btn_overwrite));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.btn_overwrite), this);
        builder.setNeutralButton(context.getString(R.string.btn_duplicate), this);
        builder.setNegativeButton(context.getString(R.string.btn_skip), this);
        overwriteDialog = builder.create();
        DialogUtils.showDialog(overwriteDialog);
        TextView messageView = overwriteDialog.findViewById(R.id.ask_message);
        messageView.setText(errorMessage);
        CheckBox applyAll = overwriteDialog.findViewById(R.id.apply_for_all);
        applyAll.setText(R.string.apply_for_all);
    }

    @WorkerThread
    public final void waitForAnswer(@NonNull PasteTask task, boolean[] flag, CharSequence errorMessage) {
        // Precondition: the caller holds this object's monitor, which wait() and the lock order
        // below both need.
        Debug.check(Thread.holdsLock(this));

        // The flag is set before the runnable is posted, so DialogRunnable finds it set.
        flag[0] = true;
        PrivoViaRunner me = (PrivoViaRunner) this.host;
        // Locks are taken in this order: controller first, then runner. Any error from releasing
        // the wake lock is ignored.
        synchronized (me) {
            try {
                me.wakeLock.release();
            } catch (Throwable ignored) {}
        }
        try {
            activity = host.getActivity(errorMessage);
            while (flag[0]) {
                BaseApplication.mainHandler.post(new DialogRunnable(this));
                try {
                    // wait() releases this monitor, which lets DialogRunnable and onClick, both
                    // synchronized on this object, run.
                    this.wait();
                } catch (InterruptedException ignored) {}
                // Cancellation is checked after each wake-up. The unchecked exception unwinds the
                // paste, and the finally block still resumes the runner.
                if (task.isCancelled()) {
                    throw new RuntimeException();   // Exit the task.
                }
            }
        } finally {
            activity = null;
            ((PrivoViaRunner) host).resume();
        }
    }

    @Override
    @UiThread
    synchronized public void onClick(DialogInterface dialog, int which) {
        // Runs under the monitor while the worker is in wait(), so these writes are visible to the
        // worker when it wakes.
        choice = which;

        if (dialog == overwriteDialog || dialog == mergeDialog) {
            AlertDialog alert = (AlertDialog) dialog;

            // Only the ask_overwrite layout has this checkbox, so it is read only for those two
            // dialogs.
            CheckBox cb = alert.findViewById(R.id.apply_for_all);
            applyToAll = cb.isChecked();

            if (dialog == overwriteDialog) {
                overwriteDialog = null;
                overwriteShown[0] = false;
            } else if (dialog == mergeDialog) {
                mergeDialog = null;
                mergeShown[0] = false;
            }
        } else if (dialog == errorDialog) {
            errorDialog = null;
            errorShown[0] = false;
        } else if (dialog == firstPromptDialog) {
            firstPromptDialog = null;
            firstPromptShown[0] = false;
        } else if (dialog == secondPromptDialog) {
            secondPromptDialog = null;
            secondPromptShown[0] = false;
        } else {
            Debug.assertFailed();
        }
        // The flag is cleared before notify(), so the woken worker's loop test fails and
        // waitForAnswer returns.
        notify();
    }
}
