/*
 * Runs a piece of work while a progress dialog is shown, then takes the dialog down. It registers
 * itself as a listener on the owner. The dialog hides when the owner pauses, reappears when it
 * resumes, and is dismissed at once when it finishes.
 */
package imagecrop.ui;

import android.app.ProgressDialog;
import android.os.Handler;

public class ProgressDialogTask extends SelectionAction.Listener implements Runnable {

    public final Handler handler;
    public final ProgressDialog dialog;
    public final SelectionAction owner;
    public final Runnable work;

    public ProgressDialogTask(SelectionAction selectionAction, Runnable runnable, ProgressDialog progressDialog, Handler handler) {
        this.owner = selectionAction; this.dialog = progressDialog;
        this.work = runnable;
        if(!selectionAction.listeners.contains(this))
            selectionAction.listeners.add(this);
        this.handler = handler;
    }

    @Override
    public void onPause(SelectionAction selectionAction) {
        this.dialog.hide();
    }

    public final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            ProgressDialogTask.this.owner.listeners.remove(ProgressDialogTask.this);
            // A dialog whose window is already gone is not dismissed.
            if (ProgressDialogTask.this.dialog.getWindow() != null)
                ProgressDialogTask.this.dialog.dismiss();
        }
    };

    @Override
    public void onFinish(SelectionAction selectionAction) {
        this.dismissRunnable.run();
        // Any dismissal still queued by run is cancelled, since it has just been done here.
        this.handler.removeCallbacks(this.dismissRunnable);
    }

    @Override
    public void onResume(SelectionAction selectionAction) {
        this.dialog.show();
    }

    @Override
    public void run() {
        try {
            this.work.run();
        } finally {
            // The dismissal is posted even when the work throws, so the dialog is taken down
            // whether the work completes or fails.
            this.handler.post(this.dismissRunnable);
        }
    }
}
