/*
 * Updates the drawer's content after a change and, on its first run with a decisive banner value,
 * enables or disables banner cards and schedules ad start-up. With an overlay and a current
 * agitation bar view, queued card views are bound and the queue emptied, or the content is
 * refreshed when nothing is queued. Without them, a VaultDialogHost fragment gets onDismiss2, and
 * any other fragment leads to a content refresh. The callback is passed to ActivityUtils.runOnMain
 * at the end of every branch.
 */
package app.actions;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenlerel.files.DrawerCallbacks;
import com.fenlerel.files.NorveTroBrowserWithDrawer;

import e.k.navigation.open.VaultDialogHost;
import app.ads.BannerController;
import agitation.AgitationBarController;
import agitation.AgitationBarView;
import app.about.utils.ActivityUtils;
import app.tags.TagManager;

import java.util.Objects;

public class DrawerUpdateRunnable implements Runnable {
    public final DrawerCallbacks outer;

    public final boolean hasOverlay;

    public final Runnable callback;

    public DrawerUpdateRunnable(DrawerCallbacks drawerCallbacks, boolean hasOverlay, Runnable runnable) {
        this.outer = drawerCallbacks;
        this.hasOverlay = hasOverlay;
        this.callback = runnable;
    }

    @Override
    public void run() {
        Boolean bool;
        // The bar view is read before any refresh, so every branch below works on the same view.
        AgitationBarView agitationBarView = this.outer.drawer.browserController.currentItem;
        Fragment currentFragment = this.outer.drawer.getCurrentFragment();
        if (this.hasOverlay && agitationBarView != null) {
            if (this.outer.drawer.pendingCardViews.isEmpty()) {
                this.outer.drawer.refreshContent();
                if (currentFragment instanceof VaultDialogHost) {
                    ((VaultDialogHost) currentFragment).onAnimationEnd2();
                }
            } else {
                // Each pending view is bound first by the bar view, then by the controller with
                // true.
                for (ViewGroup viewGroup : this.outer.drawer.pendingCardViews) {
                    agitationBarView.onBindView(viewGroup);
                    this.outer.drawer.browserController.bindCard(viewGroup, true);
                }
                // Clearing the queue keeps a later run from binding the same views again.
                this.outer.drawer.pendingCardViews.clear();
            }
        } else if (currentFragment instanceof VaultDialogHost) {
            ((VaultDialogHost) currentFragment).onDismiss2();
            Objects.requireNonNull(this.outer.drawer);
        } else {
            this.outer.drawer.refreshContent();
        }
        NorveTroBrowserWithDrawer norveTroBrowserWithDrawer = this.outer.drawer;
        AgitationBarController agitationBarController = norveTroBrowserWithDrawer.browserController;
        // Example: a current item gives FALSE. No item, enabled on and skeletonFlag null also
        // gives FALSE. Otherwise skeletonFlag is used as it is, so with enabled off and a null
        // flag, bool stays null and the banner block waits.
        if (agitationBarController.currentItem != null) {
            bool = Boolean.FALSE;
        } else if (agitationBarController.enabled && agitationBarController.skeletonFlag == null) {
            bool = Boolean.FALSE;
        } else {
            bool = agitationBarController.skeletonFlag;
        }
        // This block is skipped while bannerShown holds a value, so banners are configured and
        // ads initialized once; a null result defers it to a later run.
        if (norveTroBrowserWithDrawer.bannerShown == null && bool != null) {
            BannerController bannerController = norveTroBrowserWithDrawer.bannerAd;
            if (bannerController != null) {
                bannerController.setBannerCardsEnabled(bool);
            }
            this.outer.drawer.bannerShown = bool;
            NorveTroBrowserWithDrawer norveTroBrowserWithDrawer2 = this.outer.drawer;
            TagManager.runWhenReady(new DrawerInitRunnable(norveTroBrowserWithDrawer2), norveTroBrowserWithDrawer2);
        }
        // The callback is handed over whichever branch ran above.
        ActivityUtils.runOnMain(this.callback);
    }
}
