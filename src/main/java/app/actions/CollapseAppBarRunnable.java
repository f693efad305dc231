/*
 * Each run collapses the held app bar; setExpanded(false, true) means collapsed, with animation.
 */
package app.actions;

import com.google.android.material.appbar.AppBarLayout;

public final class CollapseAppBarRunnable implements Runnable {

    public final AppBarLayout layout;

    @Override // java.lang.Runnable
    public final void run() {
        layout.setExpanded(false, true);
    }

    public CollapseAppBarRunnable(AppBarLayout appBarLayout) {
        this.layout = appBarLayout;
    }
}
