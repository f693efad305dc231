/*
 * One-shot fragment lifecycle observer. On the first fragment view destruction it is notified of,
 * it marks the invites callback's owner as having no active view. It then unregisters itself from
 * the stored manager, so it never fires again.
 */
package invites.listeners;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenlerel.office.fragment.invites.AbsInvitesFragment;

import app.core.office.screens.invites.InvitesViewCallback;

public final class ViewDestroyObserver extends FragmentManager.FragmentLifecycleCallbacks {

    public final AbsInvitesFragment.ViewCallback listener;
    public final FragmentManager fragmentManager;

    public ViewDestroyObserver(AbsInvitesFragment.ViewCallback listener, FragmentManager fragmentManager) {

        this.listener = listener;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentViewDestroyed(fm, f);
        // The listener must be an InvitesViewCallback at runtime, or the cast throws.
        if (listener != null) {
            ((InvitesViewCallback) listener).owner.viewActive = false;
        }
        // This unregisters from the stored manager, not fm, so it must be the manager this
        // observer was registered on.
        fragmentManager.unregisterFragmentLifecycleCallbacks(this);
    }
}
