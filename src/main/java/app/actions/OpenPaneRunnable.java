package app.actions;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import app.navdrawer.NavDrawerActivity;

public final class OpenPaneRunnable implements Runnable {

    public final NorveTroBrowserWithDrawer drawer;

    @Override // java.lang.Runnable
    public final void run() {
        NavDrawerActivity navDrawerActivity = drawer;
        // The pane opens only when a drawer host exists and useDrawer is false.
        if (navDrawerActivity.drawerHost != null && !navDrawerActivity.useDrawer) {
            navDrawerActivity.drawerController.getDrawer().openPane();
        }
    }

    public OpenPaneRunnable(NorveTroBrowserWithDrawer norveTroBrowserWithDrawer) {
        this.drawer = norveTroBrowserWithDrawer;
    }
}
