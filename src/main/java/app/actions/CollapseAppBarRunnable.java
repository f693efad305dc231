package app.actions;

import com.google.android.material.appbar.AppBarLayout;
import com.fenlerel.files.NorveTroBrowserWithDrawer;

/**
 * Keeps the app bar layout so the call on it can run later as a Runnable.
 */
public final class CollapseAppBarRunnable implements Runnable {

    public final AppBarLayout layout;

    @Override // java.lang.Runnable
    public final void run() {
        AppBarLayout appBarLayout = layout;
        String s = NorveTroBrowserWithDrawer.ACTION_GO_TO_PREFIX;
        appBarLayout.d(false, true, true);
    }

    public CollapseAppBarRunnable(AppBarLayout appBarLayout) {
        this.layout = appBarLayout;
    }
}
