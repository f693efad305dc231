/*
 * Runs on the main thread after waitForAnswer posts it. Under the controller's lock, it shows the
 * dialog for the first flag that is set, in a fixed order: overwrite, merge, error, password,
 * first prompt, second prompt. Only one dialog is shown per run.
 */
package app.paste;

import android.app.Activity;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;

import app.backup.PasswordDialog;
import app.backup.PasswordDismissListener;
import app.core2.BaseApplication;
import app.privovia.PrivoViaRunner;
import app.share.picker.ShareErrorDialogHelper;
import com.fenlerel.office.util.DialogUtils;

public final class DialogRunnable implements Runnable {

    public final PasteDialogController controller;

    public DialogRunnable(PasteDialogController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        PasteDialogController me = controller;
        // Taking the controller's monitor works because the worker releases it inside wait(). The
        // flags read here are therefore stable while the dialog is chosen.
        synchronized (me) {
            if (me.overwriteShown[0]) {
                me.showOverwriteDialog();
            } else if (me.mergeShown[0]) {
                me.showMergeDialog();
            } else if (me.errorShown[0]) {
                me.showErrorDialog();
            } else if (me.passwordShown[0]) {
                Activity activity = me.activity;
                String prompt = BaseApplication.get().getString(R.string.extract_password_prompt);
                PasswordDialog passwordDialog = new PasswordDialog(activity);
                passwordDialog.headline = prompt;
                passwordDialog.title = null;
                // The dismiss listener holds the controller, so closing the password dialog can
                // reach the waiting worker.
                passwordDialog.setOnDismissListener(new PasswordDismissListener(me));
                DialogUtils.showDialog(passwordDialog);
            } else if (me.firstPromptShown[0]) {
                ShareErrorDialogHelper progress = me.progress;
                // The helper reads its message field when it builds a dialog, so the current error
                // text is copied in first. The returned dialog is stored so that onClick can
                // identify it by reference.
                progress.message = me.errorMessage;
                me.firstPromptDialog = progress.createUpgradeDialog(((PrivoViaRunner) me.host).getContext(), me);
            } else if (me.secondPromptShown[0]) {
                ShareErrorDialogHelper progress = me.progress;
                progress.message = me.errorMessage;
                me.secondPromptDialog = progress.createStorageErrorDialog(((PrivoViaRunner) me.host).getContext(), me);
            } else {
                // Reached only when the runnable is posted with no flag set.
                Debug.assertFailed();
            }
        }
    }
}
