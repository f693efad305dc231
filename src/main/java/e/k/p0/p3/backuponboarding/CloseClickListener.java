/*
 * Click handler for the close button. It dismisses the onboarding dialog through its own dismiss
 * override, so the session listener is removed as well.
 */
package e.k.p0.p3.backuponboarding;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
    public final BackupOnboardingDialog dialog;

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }

    public CloseClickListener(BackupOnboardingDialog backupOnboardingDialog) {
        this.dialog = backupOnboardingDialog;
    }
}
