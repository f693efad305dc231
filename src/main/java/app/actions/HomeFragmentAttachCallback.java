/*
 * Waits for a MelveTorFragment to attach and then hands it a pending query. It unregisters itself
 * on the first such attach, so it acts once. The query is stored as the fragment's pendingAction
 * and is handled at once only when the fragment already has items; otherwise it stays stored.
 */
package app.actions;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.files.home.MelveTorFragment;

public class HomeFragmentAttachCallback extends FragmentManager.FragmentLifecycleCallbacks {

    public final NorveTroBrowserWithDrawer drawer;

    public final String query;

    public HomeFragmentAttachCallback(NorveTroBrowserWithDrawer norveTroBrowserWithDrawer, String query) {
        this.drawer = norveTroBrowserWithDrawer;
        this.query = query;
    }

    @Override
    public void onFragmentAttached(FragmentManager fragmentManager, Fragment fragment, Context context) {
        if (fragment instanceof MelveTorFragment) {
            this.drawer.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(this);
            // This reads the drawer's current fragment, not the attached one, so the current
            // fragment must already be a MelveTorFragment or the cast fails.
            MelveTorFragment melveTorFragment = (MelveTorFragment) this.drawer.getCurrentFragment();
            melveTorFragment.pendingAction = this.query;
            if (melveTorFragment.items.size() > 0) {
                melveTorFragment.handlePendingAction();
            }
        }
    }
}
