/*
 * Base activity whose optional navigation is either a drawer or a split two-pane layout. Each
 * method that checks navigationConfig does nothing or returns false when it is null. Otherwise
 * isDrawerMode sends calls either to the DrawerLayout found by id and the stored toggle, or to the
 * split view from navigation. The setContentView and setSupportActionBar overrides only record, in
 * contentSet and toolbarSet, that content and a toolbar were supplied. In drawer mode,
 * setDrawerToggle must run before any home press, because onOptionsItemSelected reads the toggle's
 * fields without a null check.
 */
package com.fenlerel.libfilemng;

import android.content.res.Configuration;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import android.support.v7.app.b;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.TwoPaneMaterialLayout;
import com.fenlerel.googlesignin.CredentialActivity;
import com.fenlerel.libfilemng.fragment.LocationInfo;

public abstract class OptionalNavigationDrawerActivity extends CredentialActivity {
    /**
     * Set by setDrawerToggle. In drawer mode, home presses use it unchecked, while configuration
     * changes and onPostCreate check it first.
     */
    private b drawerToggle;
    boolean isDrawerMode = false;
    boolean contentSet = false;
    boolean toolbarSet = false;
    /**
     * Must be non-null before setDrawerToggle, which writes its drawerLayout and gravity, and
     * before any split-mode call.
     */
    NavigationDrawerController navigation = null;
    NavigationDrawerController.NavigationHost navigationConfig = null;

    public abstract NavigationDrawerController.NavigationHost getNavigationConfig();

    protected final void closeDrawer() {
        // Acts only in drawer mode with navigation; otherwise nothing happens.
        if (this.navigationConfig != null && this.isDrawerMode) {
            getDrawerLayout().a(false);
        }
    }

    protected final boolean isTwoPaneShown() {
        // Drawer mode and no navigation both report false; only split mode asks the split view's
        // d().
        if (this.navigationConfig == null || this.isDrawerMode) {
            return false;
        }
        return this.navigation.getSplitView().d();
    }

    protected final DrawerLayout getDrawerLayout() {
        return (DrawerLayout) findViewById(AppResources.MenuIds.navigation_drawer_layout);
    }

    protected final void setDrawerToggle(b bVar) {
        this.drawerToggle = bVar;
        DrawerLayout drawerLayout = getDrawerLayout();
        drawerLayout.setDrawerListener(this.drawerToggle);
        this.navigation.drawerLayout = drawerLayout;
        // 8388611 is Gravity.START.
        this.navigation.gravity = 8388611;
    }

    protected final boolean isDrawerOpen() {
        return this.navigationConfig != null && this.isDrawerMode && getDrawerLayout().b();
    }

    @Override
    public void onResume() {
        super.onResume();
        NavigationDrawerController.NavigationHost navigationHost = this.navigationConfig;
        if (navigationHost != null) {
            navigationHost.onDataChanged();
        }
    }

    protected final void resetNavigation() {
        NavigationDrawerController.NavigationHost navigationHost = this.navigationConfig;
        if (navigationHost != null) {
            navigationHost.notifyNavigationChanged();
        }
    }

    protected final void setNavigationFragment(LocationInfo uriKey) {
        if (this.navigationConfig != null) {
            this.navigation.highlightCurrent(uriKey);
        }
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // Passing null clears the flag, so it reflects the latest call.
        this.toolbarSet = toolbar != null;
    }

    @Override
    public void setContentView(int i) {
        super.setContentView(i);
        // Once any setContentView overload runs, this is never reset to false.
        this.contentSet = true;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        this.contentSet = true;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.contentSet = true;
    }

    public final void setDrawerLockEnabled(boolean z) {
        if (this.navigationConfig != null && this.isDrawerMode) {
            // true gives lock mode 1 (locked closed) and false gives mode 0 (unlocked).
            getDrawerLayout().setDrawerLockMode(z ? 1 : 0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.navigationConfig != null && this.isDrawerMode && Debug.check(this.drawerToggle != null)) {
            b bVar = this.drawerToggle;
            if (!bVar.d) {
                bVar.b_3 = bVar.b();
            }
            bVar.a();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (this.navigationConfig == null) {
            return false;
        }
        if (this.isDrawerMode) {
            b bVar = this.drawerToggle;
            // 16908332 is android.R.id.home; the press is consumed only when the toggle's c_3 is
            // set.
            if (menuItem != null && menuItem.getItemId() == 16908332 && bVar.c_3) {
                int a = bVar.a_4.a(8388611);
                if (bVar.a_4.c() && a != 2) {
                    bVar.a_4.c(8388611);
                } else if (a != 1) {
                    bVar.a_4.a();
                }
                return true;
            }
            return false;
        } else if (menuItem.getItemId() == 16908332) {
            TwoPaneMaterialLayout splitView = this.navigation.getSplitView();
            if (splitView.d()) {
                splitView.b();
            } else {
                splitView.c();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Runs the toggle's a() once after creation, under the same guards as
        // onConfigurationChanged.
        if (this.navigationConfig != null && this.isDrawerMode && Debug.check(this.drawerToggle != null)) {
            this.drawerToggle.a();
        }
    }
}
