package app.actions;

import androidx.lifecycle.Observer;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import app.navdrawer.NavDrawerActivity;

import java.util.List;

public final class ListObserver implements Observer {
    public final NorveTroBrowserWithDrawer drawer;

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        NavDrawerActivity navDrawerActivity = drawer;
        List list = (List) obj;
        navDrawerActivity.refreshHost();
    }

    public ListObserver(NorveTroBrowserWithDrawer norveTroBrowserWithDrawer) {
        this.drawer = norveTroBrowserWithDrawer;
    }
}
