/*
 * Calls the drawer's refreshUi(false, false) each time the dialog it is attached to is dismissed.
 * The dialog argument itself is not used.
 */
package app.actions;

import android.content.DialogInterface;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

public final class DrawerDismissListener implements DialogInterface.OnDismissListener {

    public final NorveTroBrowserWithDrawer drawer;

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        drawer.refreshUi(false, false);
    }

    public DrawerDismissListener(NorveTroBrowserWithDrawer norveTroBrowserWithDrawer) {
        this.drawer = norveTroBrowserWithDrawer;
    }
}
