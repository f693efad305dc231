/*
 * Hosts a stack of directory fragments for one cloud account inside its child fragment manager.
 * Fragments queued in pendingFragments are committed in onAttach: the first becomes the base and
 * the rest go on the back stack. The account id comes from saved state or from the first
 * fragment's URI. onHiddenChanged shows or hides the topmost DirFragment along with the container.
 */
package com.fenlerel.libfilemng.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenlerel.android.ui.BreadCrumbs;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.DirFragment;

import app.backup.BreadCrumbsNavigation;
import app.backup.FileBrowserActivity;
import app.cloud.listing.CloudUris;
import e.k.navigation.open.FileBrowserHost;

import java.util.ArrayList;
import java.util.List;

public class DriveFragmentsContainer extends Fragment {

    /**
     * Root segment of the cloud URI. It is written in onSaveInstanceState and read in onCreate
     * under the same "account_id_extra" key, so the two must stay in step.
     */
    public String accountId;
    /**
     * Fragments to commit in onAttach. They must be queued before the container is attached,
     * because onAttach is the only place that reads them.
     */
    public ArrayList<Fragment> pendingFragments = new ArrayList<>();
    public FragmentManager fragmentManager;
    public FileBrowserHost breadCrumbsNavigator;

    /**
     * Walks the child fragments from last to first and returns the first DirFragment it meets,
     * which is the one added most recently. It returns null before onAttach sets fragmentManager,
     * or when no DirFragment is present.
     */
    public DirFragment findCurrentDirFragment() {
        if (fragmentManager != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments.size() > 0) {
                for (int i = fragments.size() - 1; i >= 0; i--) {
                    if (fragments.get(i) instanceof DirFragment) {
                       return (DirFragment) fragments.get(i);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) {
            accountId = savedInstanceState.getString("account_id_extra");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.drive_fragments_container, container, false);
    }

    /**
     * The host activity must be a FileBrowserActivity, or the cast near the end throws. The
     * bread-crumbs listener works through this container's child manager, not the activity's.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        fragmentManager = getChildFragmentManager();
        breadCrumbsNavigator = BasicDirFragment.getContainer(this);
        for (int i = 0; i < pendingFragments.size(); i++) {
            Fragment fragment = pendingFragments.get(i);
            // The first fragment replaces the container without a back stack entry, and each later
            // one adds an entry. With three pending fragments, two back presses return to the
            // first one.
            boolean addToBackStack = i != 0;
            if (fragmentManager == null) {
                pendingFragments.add(fragment);
            } else if (Debug.assertTrue(fragment instanceof BasicDirFragment)) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                BasicDirFragment dirFragment = (BasicDirFragment) fragment;
                if (addToBackStack) {
                    fragmentTransaction = fragmentTransaction.addToBackStack(null);
                }
                fragmentTransaction.replace(R.id.container, fragment);
                // Hands inheritLocationPrefix the topmost DirFragment the child manager lists at
                // this moment; this may be null.
                dirFragment.inheritLocationPrefix(findCurrentDirFragment());
                fragmentTransaction.setReorderingAllowed(true);
                fragmentTransaction.commit();
                if (accountId == null)
                    accountId = CloudUris.getRootSegment(dirFragment.getUri2());
            }
        }

        FileBrowserActivity activity = (FileBrowserActivity) getActivity();
        if (activity != null) {
            BreadCrumbs breadCrumbs = activity.breadCrumbs;
            if (breadCrumbs != null) {
                breadCrumbs.setBreadCrumbsListener(new BreadCrumbsNavigation(breadCrumbs, getChildFragmentManager(), breadCrumbsNavigator));
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        DirFragment fragment = findCurrentDirFragment();
        if (fragment == null) return;
        if (!hidden) {
            // commitNowAllowingStateLoss applies the change synchronously and does not throw after
            // state is saved, so the child's visibility follows the container's at once.
            getChildFragmentManager().beginTransaction().show(fragment).commitNowAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().hide(fragment).commitNowAllowingStateLoss();
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("account_id_extra", accountId);
    }
}
