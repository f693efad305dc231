/*
 * Shows the drawer's hint unless showcase 5 has already been shown. It passes the hint helper's
 * own view provider, bar id, flags and type to its helper, with the drawer as host.
 */
package app.actions;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import app.backup.AgitationBarItem;

import java.util.Objects;

public final class PendingActionRunnable implements Runnable {

    public final NorveTroBrowserWithDrawer drawer;

    @Override // java.lang.Runnable
    public final void run() {
        // Throws NullPointerException when the drawer has no hintHelper, before the showcase
        // check.
        Objects.requireNonNull(drawer.hintHelper);
        if (!AgitationBarItem.isShowcaseShown(5)) {
            AgitationBarItem hintHelper = drawer.hintHelper;
            hintHelper.helper.show(hintHelper.viewProvider, drawer, hintHelper.barId, hintHelper.barFlags, hintHelper.barType);
        }
    }

    public PendingActionRunnable(NorveTroBrowserWithDrawer norveTroBrowserWithDrawer) {
        this.drawer = norveTroBrowserWithDrawer;
    }
}
