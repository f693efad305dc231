/*
 * Listens for a popup being dismissed and then calls the drawer's showFullScreenAd with false. The
 * dismissed popup passed in is not used.
 */
package app.actions;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import app.about.ActivityPopup;

public final class ClosePanelListener implements ActivityPopup.DismissListener {

    public final NorveTroBrowserWithDrawer drawer;

    @Override // app.about.ActivityPopup.DismissListener
    public final void onDismiss(ActivityPopup activityPopup) {
        drawer.showFullScreenAd(false);
    }

    public ClosePanelListener(NorveTroBrowserWithDrawer norveTroBrowserWithDrawer) {
        this.drawer = norveTroBrowserWithDrawer;
    }
}
