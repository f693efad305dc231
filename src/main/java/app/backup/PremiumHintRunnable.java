/*
 * Shows a dialog when run. It records the premium-hint tracking event only when DialogUtils
 * reports that the dialog was actually shown, so a failed show is not counted.
 */
package app.backup;

import androidx.appcompat.app.AppCompatDialog;

import com.fenlerel.monetization.tracking.PremiumHintShown;

import com.fenlerel.office.util.DialogUtils;

public final class PremiumHintRunnable implements Runnable {
    public final AppCompatDialog dialog;
    public final PremiumHintShown premiumHintShown;

    @Override
    public final void run() {
        AppCompatDialog appCompatDialog = this.dialog;
        PremiumHintShown premiumHintShown = this.premiumHintShown;
        if (DialogUtils.safeShow(appCompatDialog)) {
            premiumHintShown.track();
        }
    }

    public PremiumHintRunnable(AppCompatDialog appCompatDialog, PremiumHintShown premiumHintShown) {
        this.dialog = appCompatDialog;
        this.premiumHintShown = premiumHintShown;
    }
}
