/*
 * Holds the breadcrumb view, the fragment manager and the FragmentHost that the breadcrumb
 * navigation listener works with. The constructor only stores the three values it is given in
 * final fields.
 */
package app.backup;

import androidx.fragment.app.FragmentManager;

import com.fenlerel.android.ui.BreadCrumbs;

import e.k.navigation.open.FragmentHost;

public class BreadCrumbsNavigation implements BreadCrumbs.NavigationListener {
    public final BreadCrumbs breadCrumbs;
    public final FragmentManager fragmentManager;
    public final FragmentHost navigator;

    public BreadCrumbsNavigation(BreadCrumbs breadCrumbs, FragmentManager fragmentManager, FragmentHost navigator) {
        this.breadCrumbs = breadCrumbs;
        this.fragmentManager = fragmentManager;
        this.navigator = navigator;
    }
}
