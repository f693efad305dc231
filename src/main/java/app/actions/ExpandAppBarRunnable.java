package app.actions;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Posted when a listing has loaded: shows the whole app bar (toolbar and tabs) again, animated.
 */
public final class ExpandAppBarRunnable implements Runnable {

    public final AppBarLayout layout;

    @Override // java.lang.Runnable
    public final void run() {
        layout.setExpanded(true, true);
    }

    public ExpandAppBarRunnable(AppBarLayout appBarLayout) {
        this.layout = appBarLayout;
    }
}
