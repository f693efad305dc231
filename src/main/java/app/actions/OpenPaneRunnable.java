/*
 * Opens the drawer controller's pane, but only when drawerHost is set and useDrawer is false;
 * otherwise running it does nothing.
 */
package app.actions;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

public final class OpenPaneRunnable implements Runnable {

    public final NorveTroBrowserWithDrawer drawer;

    @Override // java.lang.Runnable
    public final void run() {
        if (drawer.drawerHost != null && !drawer.useDrawer) {
            drawer.drawerController.getDrawer().openPane();
        }
    }

    public OpenPaneRunnable(NorveTroBrowserWithDrawer norveTroBrowserWithDrawer) {
        this.drawer = norveTroBrowserWithDrawer;
    }
}
