/*
 * An async task that shows one of three progress dialogs while it works and closes it when it
 * finishes or is cancelled. The worker calls publishSpinnerProgress, publishCountProgress or
 * publishRateProgress to choose a style and publish (0, max), then publishCurrentProgress to
 * publish (progress, last max); each returns at once when no activity is current. On the UI thread
 * onProgressUpdate builds the dialog for the style on the first update after a style change and
 * updates it on every call. Cancelling a dialog cancels the task with interruption; a failed show
 * or dismiss cancels it without.
 */
package app.share.picker;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.fenlerel.android.ui.ProgressLar;

import app.about.MegabytesProgressDialog;
import com.fenlerel.office.util.DialogUtils;
import app.core2.BaseApplication;
import app.ui.compat.dialog.ProgressDialog2;
import app.tasks.SafeAsyncTask;

public abstract class ProgressTask<Params, Result> extends SafeAsyncTask<Params, Long, Result> implements DialogInterface.OnCancelListener {

    /**
     * Values of progressStyle: 0 a spinner ProgressDialog2, 1 a ProgressDialog2 showing bytes, 2 a
     * MegabytesProgressDialog.
     */
    private static final int prgIndeterminate = 0;
    private static final int prgRates = 1;
    private static final int prgSize = 2;

    public int progressStyle;
    /**
     * Max from the last publish call, reused by publishCurrentProgress; -1 after
     * publishSpinnerProgress, 0 before any call.
     */
    public long lastProgress;
    /**
     * False until onProgressUpdate has built the dialog for the current style; the style publish
     * methods clear it to force a rebuild.
     */
    public boolean dialogShowing;
    public MegabytesProgressDialog dialog;

    public int titleResId;
    /**
     * When set, shown instead of the text of messageResId.
     */
    public String message;
    public int messageResId;

    public ProgressDialog2 progressDialog;

    public ProgressTask(int titleResId, int messageResId) {
        this.titleResId = titleResId;
        this.messageResId = messageResId;
    }

    /**
     * A failed dismiss cancels the task without interrupting; the reference is dropped either way,
     * so dismiss is tried only once.
     */
    public void dismissPlainDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Throwable e) {
                cancel(false);
            }
            dialog = null;
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Throwable e) {
                cancel(false);
            }
            progressDialog = null;
        }
    }

    public final void publishCountProgress(long max) {
        Activity activity = BaseApplication.get().getCurrentActivityOrNull();
        if (activity == null) {
            return;
        }
        // Publishes only on a style change or when no dialog is up, so repeating the call with the
        // same style neither rebuilds the dialog nor resets progress, and a new max is then
        // ignored.
        if (!dialogShowing || (progressStyle != prgSize)) {
            progressStyle = prgSize;
            dialogShowing = false;
            publishProgress(0L, max);
            lastProgress = max;
        }
    }

    public final void publishSpinnerProgress() {
        Activity activity = BaseApplication.get().getCurrentActivityOrNull();
        if (activity == null) {
            return;
        }
        if (!dialogShowing || (progressStyle != prgIndeterminate)) {
            progressStyle = prgIndeterminate;
            dialogShowing = false;
            publishProgress(0L, -1L);
            lastProgress = -1L;
        }
    }

    @Override
    public void onCancelled() {
        dismissPlainDialog();
        dismissProgressDialog();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (dialog == progressDialog) {
            progressDialog = null;
        }
        if (dialog == this.dialog) {
            this.dialog = null;
        }
        cancel(true);
    }

    @Override
    public void onPostExecute(Result result) {
        dismissPlainDialog();
        dismissProgressDialog();
    }

    @Override
    public void onProgressUpdate(Long... values) {
        // Updates still queued when the task is cancelled are dropped, so no dialog is built after
        // cancel.
        if (isCancelled()) {
            return;
        }

        if (progressStyle == prgSize) {
            if (!dialogShowing) {
                // The max is read only when the dialog is built; later updates from
                // publishCurrentProgress carry the same max anyway.
                long max = values[1];

                dismissProgressDialog();

                Activity currentActivity = BaseApplication.get().requireActivity();
                final MegabytesProgressDialog newDialog = new MegabytesProgressDialog(currentActivity);
                newDialog.setTitle(titleResId);
                if (message != null) {
                    newDialog.setMessage(message);
                } else {
                    newDialog.messageResId = messageResId;
                }
                newDialog.setCancelable(true);
                newDialog.setOnCancelListener(this);
                newDialog.setCanceledOnTouchOutside(false);
                newDialog.max = max;
                ProgressLar progressBar = newDialog.progressBar;
                if (progressBar != null) {
                    progressBar.setMax(max);
                    newDialog.updateProgress();
                }
                // Even when showing fails the dialog is still stored, so onCancelled can try to
                // dismiss it.
                if (!DialogUtils.showSafely(newDialog)) {
                    cancel(false);
                }

                dialog = newDialog;
                dialogShowing = true;
            }

            // Runs on every update, including the one that built the dialog, so the first (0, max)
            // sets progress 0.
            MegabytesProgressDialog tmpDialog = dialog;
            if (tmpDialog != null && tmpDialog.progressBar != null) {
                long progress = values[0];
                tmpDialog.progressBar.setProgress(progress);
                tmpDialog.updateProgress();
            }

        } else {
            if (!dialogShowing) {
                String secondMessage;
                if (progressStyle == prgIndeterminate) {
                    dismissPlainDialog();
                    dismissProgressDialog();

                    secondMessage = message;
                    if (secondMessage == null)
                        secondMessage = BaseApplication.get().getString(messageResId);

                    // indeterminate progress
                    ProgressDialog2 newDialog = new ProgressDialog2(BaseApplication.get().requireActivity());
                    newDialog.setTitle(titleResId);
                    newDialog.setMessage(secondMessage);
                    newDialog.setCancelable(true);
                    newDialog.setOnCancelListener(this);
                    newDialog.setCanceledOnTouchOutside(false);
                    newDialog.setIndeterminate(true);
                    newDialog.progressStyle = 1;
                    if (!DialogUtils.showSafely(newDialog)) {
                        cancel(false);
                    }
                    progressDialog = newDialog;
                } else {
                    dismissPlainDialog();
                    dismissProgressDialog();

                    // progress shown in bytes
                    secondMessage = message;
                    ProgressDialog2 newDialog = new ProgressDialog2(BaseApplication.get().requireActivity());
                    newDialog.setTitle(titleResId);
                    if (secondMessage == null)
                        newDialog.setMessage(BaseApplication.get().getString(messageResId));
                    else
                        newDialog.setMessage(secondMessage);
                    newDialog.setCancelable(true);
                    newDialog.setOnCancelListener(this);
                    newDialog.progressStyle = 1;
                    progressDialog = newDialog;
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.showBytes = true;
                    progressDialog.progressNumberFormat = "%1s / %2s";
                    if (!DialogUtils.showSafely(progressDialog)) {
                        cancel(false);
                    }
                }

                dialogShowing = true;
            }

            if (progressDialog != null) {
                // Max 0 or less means the total is unknown.
                if (values[1] <= 0)
                    progressDialog.setIndeterminate(true);
                else {
                    // Before the bar exists the dialog's own indeterminate flag is checked
                    // instead. Both values are divided by 1024 to fit int: (5242880, 10485760)
                    // gives progress 5120 of max 10240.
                    ProgressBar bar = progressDialog.progressBar;
                    if (bar != null ? bar.isIndeterminate() : progressDialog.indeterminate) {
                        progressDialog.setIndeterminate(false);
                    }
                    progressDialog.setMax((int) (values[1] / 1024));
                    progressDialog.setProgress((int) (values[0] / 1024));
                }
            }
        }
    }

    /**
     * Unlike the other style methods this always publishes, so each call resets the shown progress
     * to 0 with the new max.
     */
    public final void publishRateProgress(long maxRate) {
        Activity activity = BaseApplication.get().getCurrentActivityOrNull();
        if (activity == null) {
            return;
        }
        if (!dialogShowing || (progressStyle != prgRates)) {
            progressStyle = prgRates;
            dialogShowing = false;
        }
        publishProgress(0L, maxRate);
        lastProgress = maxRate;
    }

    /**
     * Called before any style is chosen, progressStyle is 0 and lastProgress 0, so the first
     * update builds the spinner dialog.
     */
    public final void publishCurrentProgress(long progress) {
        Activity activity = BaseApplication.get().getCurrentActivityOrNull();
        if (activity == null) {
            return;
        }
        publishProgress(progress, lastProgress);
    }
}
