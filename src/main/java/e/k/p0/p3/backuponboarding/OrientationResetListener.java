/*
 * Dismiss listener for the onboarding dialog that returns the agitation controller's activity to
 * unspecified orientation, undoing the lock BackupAgitationItem.onShow takes. The controller is
 * read from the item at dismissal time. If the item has no controller or activity by then, nothing
 * happens.
 */
package e.k.p0.p3.backuponboarding;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

import agitation.AgitationBar;
import agitation.AgitationBarController;

public final class OrientationResetListener implements DialogInterface.OnDismissListener {
    public final BackupAgitationItem item;

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        AgitationBar.Controller controller = this.item.controller;
        if (controller != null) {
            Activity activity = ((AgitationBarController) controller).activity;
            if (activity != null) {
                // Releases the orientation lock taken while the dialog was shown
                try {
                    // Any failure is swallowed so dismissal never throws.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    public OrientationResetListener(BackupAgitationItem backupAgitationItem) {
        this.item = backupAgitationItem;
    }
}
