/*
 * Shows one of two dialogs on the stored activity through its helper: the upgrade dialog when the
 * flag is true, otherwise the storage error dialog. Both calls pass null as the second argument.
 */
package app.convert.job;

import com.fenlerel.fc_common.converter.ConverterActivity;

import app.share.picker.ShareErrorDialogHelper;

import java.util.Objects;

public final class AdLoadTask implements Runnable {
    public final /* synthetic */ ConverterActivity activity;
    public final /* synthetic */ boolean upgrade;

    public AdLoadTask(ConverterActivity converterActivity, boolean upgrade) {
        this.activity = converterActivity;
        this.upgrade = upgrade;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ConverterActivity activity = this.activity;
        boolean upgrade = this.upgrade;
        // The early return means each run shows exactly one of the two dialogs.
        if (upgrade) {
            ShareErrorDialogHelper shareErrorDialogHelper = activity.helper;
            // Throws NullPointerException before any dialog is built if the activity's helper is
            // not set.
            Objects.requireNonNull(shareErrorDialogHelper);
            shareErrorDialogHelper.createUpgradeDialog(activity, null);
            return;
        }
        ShareErrorDialogHelper shareErrorDialogHelper2 = activity.helper;
        Objects.requireNonNull(shareErrorDialogHelper2);
        shareErrorDialogHelper2.createStorageErrorDialog(activity, null);
    }
}
