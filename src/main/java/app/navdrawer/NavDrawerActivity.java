/*
 * Base activity that holds the navigation host and its controller and routes drawer or two-pane
 * behaviour through them. When useDrawer is true, the DrawerLayout and the ActionBarDrawerToggle
 * handle closing, locking and the home button. When it is false, the home button opens or closes
 * the split view's pane instead. The drawer methods return false or do nothing while drawerHost is
 * null, and the setContentView and setSupportActionBar overrides record whether a layout and a
 * toolbar were set.
 */
package app.navdrawer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.TwoPaneMaterialLayout;
import com.fenlerel.filemano.R;

import app.backup.PrivoViaActivity;

public abstract class NavDrawerActivity extends PrivoViaActivity {
    /**
     * Null when the activity has no navigation host; most methods below then return early.
     */
    @Nullable
    public NavDrawerHost drawerHost;
    @Nullable
    public DrawerController drawerController;
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Chooses between a DrawerLayout (true) and the two-pane split view (false).
     */
    public boolean useDrawer;

    public boolean hasToolbar;

    /**
     * Becomes true once any setContentView overload has run.
     */
    public boolean contentViewSet;

    @Nullable
    public abstract NavDrawerHost createHost();

    public void closeDrawers() {
        if (drawerHost != null && useDrawer) {
            this.getDrawerLayout().closeDrawers();
        }
    }

    /**
     * Looked up on every call; the layout is expected to contain navigation_drawer_layout whenever
     * useDrawer is true.
     */
    public DrawerLayout getDrawerLayout()
    {
        return findViewById(R.id.navigation_drawer_layout);
    }

    public boolean isStartDrawerOpen() {
        if (drawerHost == null || !useDrawer) {
            return false;
        }
        DrawerLayout drawerLayout = this.getDrawerLayout();
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    /**
     * Reads drawerController's split view, so drawerController must be set whenever drawerHost is
     * set and useDrawer is false.
     */
    public boolean isPaneOpen() {
        if (drawerHost == null || useDrawer) {
            return false;
        }

        TwoPaneMaterialLayout twoPaneMaterialLayout = drawerController.getTwoPaneLayout();
        return twoPaneMaterialLayout.isOpen();
    }

    public void setDrawerLocked(boolean locked) {
        if (drawerHost != null && useDrawer) {
            // 1 and 0 are the DrawerLayout lock modes for locked-closed and unlocked.
            this.getDrawerLayout().setDrawerLockMode(locked ? 1 : 0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.drawerHost == null) {
            return;
        } else if (this.useDrawer && Debug.check(drawerToggle != null)) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (this.drawerHost == null) {
            return false;
        } else if (this.useDrawer) {
            // In drawer mode the toggle handles the home button and reports whether it consumed
            // the event.
            return this.drawerToggle.onOptionsItemSelected(item);
        } else {
            // Without a drawer, the home button opens a closed pane and closes an open one.
            if (item.getItemId() == android.R.id.home) {
                SlidingPaneLayout twoPaneMaterialLayout = drawerController.getTwoPaneLayout();
                if (twoPaneMaterialLayout.isOpen())
                    twoPaneMaterialLayout.closePane();
                else
                    twoPaneMaterialLayout.openPane();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerHost == null) {
            return;
        } else if (useDrawer && Debug.check(drawerToggle != null)) {
            // syncState runs after onPostCreate so the toggle icon matches the drawer's restored
            // open state.
            drawerToggle.syncState();
        }
    }

    public void refreshHost() {
        if (drawerHost == null)
            return;
        drawerHost.refresh();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        contentViewSet = true;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        contentViewSet = true;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        contentViewSet = true;
    }

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // Records whether a toolbar was set; passing null clears the flag.
        hasToolbar = toolbar != null;
    }
}
