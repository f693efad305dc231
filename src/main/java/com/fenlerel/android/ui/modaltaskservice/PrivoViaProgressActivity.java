/*
 * Hosts the dialog UI for one task run by a PrivoViaService. onCreate reads the task id and dialog
 * mode from the launching intent, shows either an indeterminate progress dialog or an error
 * dialog, and binds to the service class named in the intent. Once bound, the activity registers
 * as the task's activity, as the service's foreground listener and as a binder task listener.
 * Progress then arrives through onTaskProgress, moves to the UI thread and reaches updateProgress,
 * which builds or updates the dialog. Dialog buttons cancel the task or detach from it and then
 * finish, and onDestroy reverses the registrations and unbinds.
 */
package com.fenlerel.android.ui.modaltaskservice;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;

import app.core2.BaseApplication;
import app.ui.compat.dialog.ProgressDialog2;
import app.privovia.ForegroundListener;
import app.privovia.PrivoViaBinder;
import app.privovia.PrivoViaService;
import app.privovia.ProgressInfo;
import app.backup.ThemeHelper;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;

/**
 * Shows the progress or error dialog for one task of a bound PrivoViaService. The activity itself
 * holds only an empty full-screen layout, so every button that closes a dialog also finishes the
 * activity.
 */
public class PrivoViaProgressActivity extends AppCompatActivity implements ForegroundListener, ServiceConnection, DialogInterface.OnClickListener, PrivoViaBinder.TaskListener {
    /**
     * Built from the running application's package name when the class is initialized.
     */
    public static final String ACTION_PROGRESS = BaseApplication.get().getPackageName() + ".ACTION_MODAL_TASK_PROGRESS";
    /**
     * Set only when the "serviceClassName" extra resolves to a class; onDestroy checks it to
     * decide whether unbindService is needed.
     */
    public Class serviceClass;
    public PrivoViaBinder serviceBinder;
    /**
     * True only after onServiceConnected received a PrivoViaBinder; it guards the listener and
     * task cleanup in onDestroy.
     */
    public boolean bound;
    /**
     * The same object as taskManager once connected and null before that, so dialog buttons
     * pressed before binding skip cancel and detach.
     */
    public PrivoViaController controller;
    /**
     * Cleared by the "no-hide" extra; it decides whether the progress dialog gets a Hide button or
     * maps back to cancel.
     */
    public boolean canHide = true;
    /**
     * -1 when the intent carries no "taskId" extra.
     */
    public int taskId;
    public PrivoViaService taskManager;
    public ProgressDialog2 progressDialog;
    public AlertDialog errorDialog;

    @Override
    public synchronized void onForegroundRequested() {
        // Drops the progress dialog; the next updateProgress call finds null and builds a fresh
        // one.
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The intent decides the mode. With "show_error" true, any open dialog is dismissed and a
     * non-cancelable error dialog is shown, with a Hide button only when "show_hide_button" is
     * set. Otherwise an indeterminate ProgressInfo carrying "default_message" goes through
     * updateProgress.
     */
    public final void processIntent(Intent intent) {
        // Read on every intent, so onNewIntent can point the activity at a different task.
        taskId = intent.getIntExtra("taskId", -1);
        if (intent.getBooleanExtra("show_error", false)) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (errorDialog != null && errorDialog.isShowing())
                errorDialog.dismiss();
            boolean showHide = intent.getBooleanExtra("show_hide_button", false);
            String h = intent.getStringExtra("error_text");
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            final Drawable icon = ActivityUtils.getTintedDrawable(R.drawable.ic_warning, R.color.grey_757575);
            b.setIcon(icon);
            b.setTitle(getString(R.string.error_dialog_title));
            b.setCancelable(false);
            b.setNegativeButton(R.string.cancel, this);
            if (showHide)
                b.setNeutralButton(R.string.hide, this);

            b.setMessage(h);
            errorDialog = b.create();

            DialogUtils.showDialog(errorDialog);
        } else {
            String m = intent.getStringExtra("default_message");
            ProgressInfo p = new ProgressInfo();
            p.indeterminate = true;
            // A missing message becomes an empty string, because this text goes straight into
            // setMessage.
            p.message = m != null ? m : "";
            updateProgress(p);
        }
    }

    /**
     * setIndeterminate is applied only when a dialog is built. Example: an indeterminate dialog is
     * open and p arrives with indeterminate false, max 200 and progress 50; the dialog is
     * dismissed, and a new horizontal one is built and shown at 50 of 200. The reverse change
     * keeps the existing dialog and only replaces its message.
     */
    public final synchronized void updateProgress(ProgressInfo p) {
        // if error dialog is opened we should ignore all progress updates except cancel
        if (errorDialog != null
                && errorDialog.isShowing()
                && !p.cancelled)
            return;

        // state changed from indeterminate to determinate. We should recreate the dialog
        if (progressDialog != null
                && progressDialog.isIndeterminate()
                && !p.indeterminate) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // recreate the dialog if necessary
        if (progressDialog == null) {
            progressDialog = new ProgressDialog2(this);
            progressDialog.setCancelable(false);
            // Both buttons route to onClick, which tells them apart by the button index.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), PrivoViaProgressActivity.this);
            if (canHide)
                progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.hide), PrivoViaProgressActivity.this);
            else
                // pressing back is equivalent with cancel
                progressDialog.setCancelCallback(this::onBackPressed);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(p.indeterminate);
        }
        if (p.indeterminate) {
            progressDialog.setMessage(p.message);
        } else {
            // we must not pass null as message
            String title = p.title;
            if (title == null || title.isEmpty())
                title = " ";
            progressDialog.setMessage(title);
            progressDialog.showBytes(p.visible);
            progressDialog.setMax((int) p.max);
            progressDialog.setProgress((int) p.progress);
        }
        // Shown only when not already visible, so repeated updates reuse the open dialog.
        if (!progressDialog.isShowing())
            DialogUtils.showDialog(progressDialog);
    }

    @Override
    public void onTaskAction(int id) {
    }

    @Override
    public void onTaskRemoved(int id) {
        // The id is not checked here, so every removal callback this listener receives finishes
        // the activity.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Cancelling from back applies only in the no-hide mode, where the dialog has no Hide
        // button. controller is cast back to PrivoViaService to reach cancelTask, and
        // super.onBackPressed then closes the activity.
        if (Debug.check(!canHide)) {
            ((PrivoViaService) controller).cancelTask(taskId);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Before binding, controller is null, so a button press only dismisses the dialog and
        // finishes the activity.
        if (controller != null) {
            if (i == DialogInterface.BUTTON_NEGATIVE)
                ((PrivoViaService) controller).cancelTask(taskId);
            else if (i == DialogInterface.BUTTON_NEUTRAL
                    && taskManager != null) {
                // Hide only detaches this activity from the task; no cancel is sent.
                taskManager.detachActivity(taskId, this);
            }
        }
        // Takes the same lock that updateProgress holds, so both dialog fields are cleared
        // together before the activity finishes.
        synchronized (this) {
            dialogInterface.dismiss();
            progressDialog = null;
            errorDialog = null;
        }
        finish();
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        ThemeHelper.applyTheme(this);

        // Only the presence of the extra matters, not its value.
        if (getIntent().hasExtra("no-hide"))
            canHide = false;

        // The dialog is shown from intent data alone, before the content view is set and before
        // the service is bound.
        processIntent(getIntent());

        LinearLayout l = new LinearLayout(this);
        l.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(l);
        try {
            String sn = getIntent().getStringExtra("serviceClassName");
            if (sn != null) {
                serviceClass = Class.forName(sn);
                Intent intent = new Intent(this, serviceClass);
                // BIND_AUTO_CREATE creates the service if it is not running; this activity
                // receives the connection callbacks.
                bindService(intent, this, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
            }
        } catch (ClassNotFoundException e) {
            // An unknown class name ends the activity instead of leaving a dialog with no service
            // behind it.
            Debug.logException(e);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (errorDialog != null && errorDialog.isShowing())
            errorDialog.dismiss();
        // The listener and task are detached only if onServiceConnected completed; otherwise
        // serviceBinder and taskManager are still null.
        if (bound) {
            //noinspection SuspiciousMethodCalls
            serviceBinder.listeners.remove(this);
            taskManager.detachActivity(taskId, this);
            bound = false;
            taskManager = null;
            serviceBinder = null;
        }
        // Paired with bindService, which is called only when serviceClass was resolved.
        if (serviceClass != null)
            unbindService(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
        // Re-registers under the taskId just read from the new intent.
        if (taskManager != null)
            taskManager.setTaskActivity(taskId, this);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Any other binder type is ignored, which leaves bound false.
        if (iBinder instanceof PrivoViaBinder) {
            serviceBinder = (PrivoViaBinder) iBinder;
            taskManager = serviceBinder.service;
            boolean hasLoops = taskManager.tasks.size() > 0;
            // finish() only schedules destruction, so the registration below still runs and
            // onDestroy later reverses it.
            if (!hasLoops) {
                finish();
            }

            controller = taskManager;
            taskManager.foregroundListener = this;
            taskManager.setTaskActivity(taskId, this);
            // Progress and removal callbacks for taskId arrive through this registration.
            serviceBinder.registerListener(this, taskId);
            bound = true;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        taskManager.detachActivity(taskId, this);
        taskManager = null;
        serviceBinder = null;
        bound = false;
    }

    @Override
    public void onTaskProgress(int taskId, ProgressInfo p) {
        // Callbacks for other task ids are dropped. The update is posted because dialog work must
        // run on the UI thread.
        if (taskId == this.taskId) {
            runOnUiThread(() -> updateProgress(p));
        }
    }

    /**
     * The service-side operations the activity calls: attach or detach itself as a task's
     * activity, and cancel a task.
     */
    public interface PrivoViaController {
        void setTaskActivity(int taskId, android.app.Activity activity);

        void detachActivity(int taskId, android.app.Activity activity);

        void cancelTask(int taskId);
    }
}
