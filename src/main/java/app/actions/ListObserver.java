/*
 * Calls the drawer's refreshHost on every change of the observed value. The new value itself is
 * ignored.
 */
package app.actions;

import androidx.lifecycle.Observer;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

public final class ListObserver implements Observer {
    public final NorveTroBrowserWithDrawer drawer;

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        drawer.refreshHost();
    }

    public ListObserver(NorveTroBrowserWithDrawer norveTroBrowserWithDrawer) {
        this.drawer = norveTroBrowserWithDrawer;
    }
}
