/*
 * If the drawer's current fragment is not a MelveTorFragment, opens FileEntry.rootUri with no
 * extras; otherwise running it does nothing.
 */
package app.actions;

import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.files.home.MelveTorFragment;

import app.accounts.files.FileEntry;

public class HomeFragmentCheckRunnable implements Runnable {

    public final NorveTroBrowserWithDrawer drawer;

    public HomeFragmentCheckRunnable(NorveTroBrowserWithDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void run() {
        if (!(this.drawer.getCurrentFragment() instanceof MelveTorFragment)) {
            this.drawer.openUri(FileEntry.rootUri, null, null);
        }
    }
}
