/*
 * Positions a floating action menu above an anchor view inside a CoordinatorLayout and runs a
 * dimming overlay while the menu is expanded. updateAnchor attaches AnchorBehavior to
 * behaviorView, and the behaviour recomputes the menu's bottom margin when the app bar or a
 * snackbar changes. updateAnchor also runs on every layout change of the host view. showOverlay
 * and hideOverlay run alpha animators on the overlay. The show animator tints the status bar, and
 * the hide animator restores the saved colour, hides the overlay and then passes any chosen item
 * to itemSelectListener. fabMenu must be set before any animation or positioning runs.
 */
package ui.fab.anchor;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.android.ui.AnchoredBottomBehavior;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.fab.MSFloatingActionsMenu;
import com.fenlerel.filemano.R;

import e.k.navigation.open.VaultMenuHost;
import app.core2.BaseApplication;
import app.about.utils.ActivityUtils;
import app.util.DensityUtils;

public class FabOverflowController {
    /**
     * Read once when the class loads; updatePosition adds it as a fixed gap above the anchor
     * height.
     */
    public static final int fabNewMargin = (int)BaseApplication.get().getResources().getDimension(R.dimen.fb_fab_new_margin);

    public MSFloatingActionsMenu fabMenu;
    /**
     * hiddenView is set by hideOverlay, so the hide animator's end callback knows a fade-out of
     * the overlay took place.
     */
    public View anchorView, hiddenView, behaviorView, hostView, elevatedView;
    /**
     * Set by MenuCallbackForwarder on a tap; consumed and cleared when the hide animation ends, or
     * cleared by reset.
     */
    public MenuItem selectedItem;
    public MSFloatingActionsMenu.MenuListener menuListener;
    public MenuItemSelectListener itemSelectListener;
    public AnchorBehavior anchorBehavior;
    public ObjectAnimator showAnimator, hideAnimator;
    public ViewGroup container;
    /**
     * statusBarColor holds the colour read when the overlay starts fading in; the hide animator
     * writes it back.
     */
    public int savedOffset = -1, statusBarColor = -1;
    /**
     * While false, collapseMenu and addBottomMargin do nothing.
     */
    public boolean menuEnabled = false;
    /** The FAB's outer container, the coordinator that holds it, and whether it is shown. */
    public View fabContainer;
    public ViewGroup coordinator;
    public boolean fabVisible;
    /** The fragment whose FAB config is shown. */
    public VaultMenuHost fabProvider;
    /** The overlay behind the expanded menu: faded in on expand, out on collapse; a tap collapses. */
    public View overflowButton;

    /**
     * With a null behaviorView, updateAnchor installs no behaviour. With a null menuHost, no
     * layout listener is added.
     */
    public FabOverflowController(@Nullable View behaviorView, @NonNull View anchorView, @Nullable View menuHost) {
        this.behaviorView = behaviorView;
        this.anchorView = anchorView;
        this.hostView = menuHost;

        // listen to size changes
        if (menuHost != null) {
            menuHost.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    updateAnchor();
                }
            });
        }

        showAnimator = new ObjectAnimator();
        hideAnimator = new ObjectAnimator();
        // Fade-in takes 150 ms and fade-out 50 ms. Each gets its target view in showOverlay or
        // hideOverlay.
        showAnimator.setDuration(150);
        hideAnimator.setDuration(50);
        showAnimator.setProperty(View.ALPHA);
        hideAnimator.setProperty(View.ALPHA);
        showAnimator.setFloatValues(0f, 1f);
        hideAnimator.setFloatValues(1f, 0f);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The cast needs fabMenu's context to be an Activity. The current status bar
                // colour is saved, then blended to the overlay colour over the same 150 ms as the
                // fade-in.
                Activity activity = (Activity)fabMenu.getContext();
                statusBarColor = ActivityUtils.getStatusBarColor(activity);
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), statusBarColor,
                        activity.getResources().getColor(R.color.fab_overflow_bg));
                colorAnimation.setDuration(150);
                colorAnimation.addUpdateListener(new StatusBarColorUpdater(activity));
                colorAnimation.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator.cancel also ends with this callback. For that reason reset clears
                // selectedItem before cancelling, so a dropped item is not delivered.
                if (hiddenView != null) {
                    hiddenView.setVisibility(View.GONE);

                    // The item is cleared before the listener runs, so it is delivered at most
                    // once even if the listener re-enters.
                    MenuItemSelectListener temp = itemSelectListener;
                    // The item chosen in the menu runs once the menu has closed.
                    MenuItem item = selectedItem;
                    selectedItem = null;
                    if (temp != null && item != null)
                        temp.onItemSelected(item);
                }
                Activity activity = (Activity)fabMenu.getContext();
                ActivityUtils.setStatusBarColor(statusBarColor, activity);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        anchorBehavior = new AnchorBehavior();
    }

    /**
     * The "+" tap: the fragment whose FAB is shown is asked first (the chat list starts a new chat, a full vault
     * offers premium); the menu opens or closes when it agrees (the chat list has no menu).
     */
    public void onFabClicked() {
        // A provider whose isLocked returns false leaves the menu as it is.
        if (fabProvider == null || fabProvider.isLocked())
            fabMenu.toggle();
    }

    /**
     * Adds to the current bottom margin, then re-anchors.
     */
    public void addBottomMargin(int margin) {
        if (!menuEnabled)
            return;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)fabMenu.getLayoutParams();
        lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin + margin);
        fabMenu.setLayoutParams(lp);
        updateAnchor();
    }

    /**
     * Returns true only when an enabled, expanded menu was collapsed; delayed picks the animated
     * collapse.
     */
    public final boolean collapseMenu(boolean delayed) {
        if (fabMenu != null && menuEnabled && fabMenu.isExpanded()) {
            if (delayed)
                fabMenu.collapse();
            else
                fabMenu.collapseImmediately();
            return true;
        }
        return false;
    }

    /** Fades the FAB container in. */
    public void animateIn() {
        if (fabContainer == null)
            return;
        // Alpha is reset to 0 first, so the fade starts from invisible even if the container was
        // already shown.
        fabContainer.setAlpha(0f);
        fabContainer.animate().alpha(1f).setDuration(150).start();
    }

    /**
     * Collapses an expanded menu (at once when immediately is set), drops the selected item and
     * hides the overlay, so a new menu and overlay can be wired.
     */
    public void reset(boolean immediately) {
        if (fabMenu != null && fabMenu.isExpanded()) {
            if (immediately)
                fabMenu.collapseImmediately();
            else
                fabMenu.collapse();
        }
        selectedItem = null;
        showAnimator.cancel();
        hideAnimator.cancel();
        // Hidden directly, because a cancel does not reach the hide callback when the hide
        // animation never started.
        if (overflowButton != null)
            overflowButton.setVisibility(View.GONE);
    }

    /** Shows the overlay behind the menu; the show animator also tints the status bar. */
    public void showOverlay() {
        if (overflowButton == null || fabMenu == null)
            return;
        // Cancelling first matters: a running hide animation ends through its callback and sets
        // the overlay to GONE, which the next line then undoes.
        hideAnimator.cancel();
        overflowButton.setVisibility(View.VISIBLE);
        showAnimator.setTarget(overflowButton);
        showAnimator.start();
    }

    /** Fades the overlay out; the hide animator hides it and restores the status bar. */
    public void hideOverlay() {
        // Returns early when the overlay is not visible, so a collapse with no expand before it
        // starts no fade and restores no status bar colour.
        if (overflowButton == null || fabMenu == null || overflowButton.getVisibility() != View.VISIBLE)
            return;
        showAnimator.cancel();
        hiddenView = overflowButton;
        hideAnimator.setTarget(overflowButton);
        hideAnimator.start();
    }

    public final void updateAnchor() {
        View layoutTarget = behaviorView;
        int newOffset = anchorView.getHeight();

        // The cast requires behaviorView to sit directly in a CoordinatorLayout. An existing
        // behaviour is kept; only a missing one is replaced by anchorBehavior.
        CoordinatorLayout.LayoutParams lp = layoutTarget == null ? null : (CoordinatorLayout.LayoutParams) layoutTarget.getLayoutParams();
        if (lp != null && lp.getBehavior() == null) {
            lp.setBehavior(anchorBehavior);
            layoutTarget.setLayoutParams(lp);
        }

        anchorBehavior.bottomOffset = newOffset;
        anchorBehavior.updatePosition();
    }

    public class AnchorBehavior extends AnchoredBottomBehavior {
        public Snackbar.SnackbarLayout snackbar;
        public int appBarTop, appBarHeight;
        public boolean hasDependency;

        {
            appBarTop = 0;
            appBarHeight = 0;
            hasDependency = false;
        }

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
            return (dependency instanceof AppBarLayout) || (dependency instanceof Snackbar.SnackbarLayout);
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
            hasDependency = true;
            if (dependency instanceof AppBarLayout) {
                appBarTop = dependency.getTop();
                appBarHeight = dependency.getHeight();
                updatePosition();
            } else if (dependency instanceof Snackbar.SnackbarLayout) {
                snackbar = (Snackbar.SnackbarLayout)dependency;
                updatePosition();
            }
            // Returns false because the child is not moved; only fabMenu's margins change.
            return false;
        }

        @Override
        public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
            // Accepts every nested scroll so that onStopNestedScroll runs and enables the menu
            // again, whatever its menu id.
            if (fabMenu.getMenuId() != 0)
                fabMenu.setEnabled(false);
            return true;
        }

        @Override
        public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
            super.onStopNestedScroll(coordinatorLayout, child, target);
            fabMenu.setEnabled(true);
        }

        /**
         * Example: anchor height 150 plus fabNewMargin 50 gives 200. With no snackbar, a menu
         * height of 300 and an app bar height of 250, coef is (200 + 300) / 250 = 2. An appBarTop
         * of -50 then gives 200 - 100 = 100, so the menu drops twice as far as the app bar moves.
         * A visible snackbar adds height minus translationY, clamped at 0. A visible host view
         * that passes the height check is subtracted before coef is taken.
         */
        public final void updatePosition() {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)fabMenu.getLayoutParams();

            float snackBarHeight = 0;
            if (snackbar != null && snackbar.getVisibility() == View.VISIBLE)
                snackBarHeight = Math.max(0, snackbar.getHeight() - (snackbar.getTranslationY()));

            int newBottomMargin = bottomOffset;
            if (anchorView != null)
                newBottomMargin = anchorView.getHeight();
            newBottomMargin += fabNewMargin;

            float coef = 0;
            if (appBarHeight != 0) {
                float currentAppbarBotomMargin = newBottomMargin + snackBarHeight + fabMenu.getHeight();
                if (hostView != null && hostView.getVisibility() == View.VISIBLE && Debug.check(hostView.getHeight() < currentAppbarBotomMargin))
                    currentAppbarBotomMargin -= hostView.getHeight();
                coef = currentAppbarBotomMargin / appBarHeight;
            }

            int dependentBottomMargin = (int)(newBottomMargin + appBarTop * coef + snackBarHeight);

            // Without a dependency, only the anchor height and the fixed gap are used.
            if (hasDependency)
                lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, dependentBottomMargin);
            else
                lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, newBottomMargin);
            fabMenu.setLayoutParams(lp);

            // update floating menu elevation
            int reqElevation;
            // fabContainer must be set before the first update. The high elevation applies only
            // when appBarTop is exactly 0.
            if (appBarTop == 0)
                reqElevation = (int)fabContainer.getContext().getResources().getDimension(R.dimen.fab_menu_elevation_high);
            else
                reqElevation = (int)fabContainer.getContext().getResources().getDimension(R.dimen.fab_menu_elevation_low);
            ViewCompat.setElevation(fabContainer, reqElevation);
        }
    }

    /**
     * Lifts the host 100 dp while expanded so it draws above its siblings, and sets it back to 0
     * on collapse.
     */
    public final void applyElevation(boolean expanded) {
        if (hostView == null)
            return;
        float dimension = expanded? 100f : 0f;
        int elevation = DensityUtils.dpToPx(dimension);
        ViewCompat.setElevation(hostView, elevation);
    }

    /**
     * Receives the chosen item only after the overlay has faded out.
     */
    public interface MenuItemSelectListener {
        void onItemSelected(MenuItem item);
    }
}
