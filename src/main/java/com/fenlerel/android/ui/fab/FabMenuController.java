/*
 * Coordinates a floating actions menu, its anchor view and a dimming overlay inside a
 * CoordinatorLayout. Once the view fields are set and menuAttached is true, attachBehavior
 * installs FabBottomBehavior, which recomputes the menu's bottom margin and elevation as the app
 * bar and snackbar change. The two animators fade the overlay, and selectedItem is shared with the
 * callback and item listener classes.
 */
package com.fenlerel.android.ui.fab;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Build;
import com.google.android.material.appbar.AppBarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.view.ViewCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenlerel.android.ui.AnchoredBottomBehavior;
import com.fenlerel.libfilemng.AppResources;

public final class FabMenuController {
    public MSFloatingActionsMenu fabMenu;
    public View anchorView;
    public View overlayView;
    public ViewGroup container;

    public MSFloatingActionsMenu.OnMenuItemSelectedListener menuItemListener;
    public FabVisibilityListener visibilityListener;
    /**
     * The overlay fades in over 150 ms and out over 50 ms; only the hide fade has a listener.
     */
    public ObjectAnimator showAnimator = new ObjectAnimator();
    public ObjectAnimator hideAnimator = new ObjectAnimator();
    MenuItem selectedItem;
    FabBottomBehavior bottomBehavior;
    public boolean menuAttached = false;

    public FabMenuController() {
        showAnimator.setDuration(150);
        hideAnimator.setDuration(50);
        showAnimator.setProperty(View.ALPHA);
        hideAnimator.setProperty(View.ALPHA);
        showAnimator.setFloatValues(0f, 1f);
        hideAnimator.setFloatValues(1f, 0f);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animator) {
            }

            @Override
            public final void onAnimationEnd(Animator animator) {
                // Hiding at the end of the fade rather than at its start keeps the overlay on
                // screen while it fades out.
                if (overlayView != null) {
                    overlayView.setVisibility(View.GONE);
                    if (visibilityListener != null)
                        visibilityListener.onMenuToggled();
                }
            }

            @Override
            public final void onAnimationCancel(Animator animator) {
            }

            @Override
            public final void onAnimationRepeat(Animator animator) {
            }
        });

        bottomBehavior = new FabBottomBehavior();
    }

    /**
     * On API 21 and above, sets the behaviour only when the anchor's params field a_4 is null,
     * then records the menu's current bottom margin as the offset that updateFabPosition builds
     * on; below 21 nothing happens.
     */
    public final void attachBehavior() {
        if (Build.VERSION.SDK_INT >= 21) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) anchorView.getLayoutParams();
            if (params.a_4 == null) {
                params.setBehavior(bottomBehavior);
                anchorView.setLayoutParams(params);
            }

            FrameLayout.LayoutParams fmParams = (FrameLayout.LayoutParams) fabMenu.getLayoutParams();
            bottomBehavior.offset = fmParams.bottomMargin;
        }
    }

    /**
     * Example: with offset 16 and shift 48 on API 21+, the margin becomes 64 and the closing
     * attachBehavior stores 64 as the new offset, so a second call with 48 gives 112; shifts add
     * up rather than replace each other.
     */
    public final void adjustBottomMargin(int shift) {
        if (menuAttached) {
            FrameLayout.LayoutParams fmParams = (FrameLayout.LayoutParams) fabMenu.getLayoutParams();
            int base = fmParams.bottomMargin;
            // While the behaviour is attached the margin may hold a computed position, so the
            // stored offset is used as the base.
            if (Build.VERSION.SDK_INT >= 21 && ((CoordinatorLayout.LayoutParams) anchorView.getLayoutParams()).a_4 == bottomBehavior)
                base = bottomBehavior.offset;
            fmParams.setMargins(fmParams.leftMargin, fmParams.topMargin, fmParams.rightMargin, base + shift);
            fabMenu.setLayoutParams(fmParams);

            attachBehavior();
        }
    }

    /**
     * Returns true only when the menu exists, is attached and its a_4 flag is set, after passing
     * animate to fabMenu.a; otherwise it does nothing and returns false.
     */
    final boolean collapseIfAttached(boolean animate) {
        boolean result = false;
        if (fabMenu != null && menuAttached && fabMenu.a_4) {
            fabMenu.a(animate);
            result = true;
        }
        return result;
    }

    final class FabBottomBehavior extends AnchoredBottomBehavior {
        /**
         * Last top and height of an AppBarLayout dependency, both 0 until b sees one.
         */
        private int appBarTop = 0;
        private int appBarHeight = 0;
        private Snackbar.SnackbarLayout snackbarView;

        // Keeps the collapsed menu above the snackbar and moves it along with the app bar
        final void updateFabPosition() {
            if (!fabMenu.a_4) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fabMenu.getLayoutParams();

                float snackbarHeight = 0;

                if (snackbarView != null)
                    snackbarHeight = snackbarView.getHeight() - snackbarView.getTranslationY();

                // snackbarHeight makes the division float. Example: no snackbar, offset 16, menu
                // height 56, app bar height 200 and top -100 give 72 / 200 * -100 + 16 = -20, so
                // the menu sinks as the app bar scrolls off; at top 0 the margin is offset plus
                // snackbar height.
                int bottomMargin = (int) (snackbarHeight + ((snackbarHeight + offset + fabMenu.getHeight()) / appBarHeight * appBarTop + offset));

                params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
                fabMenu.setLayoutParams(params);

                // An app bar top of 0 selects the high elevation dimension and any other top the
                // low one; the value is passed to ViewCompat.a with the anchor.
                boolean isExpanded = appBarTop == 0;
                int elevation = isExpanded ? (int) (anchorView.getContext().getResources().getDimension(AppResources.dimen.fab_menu_elevation_high)) : (int) (anchorView.getContext().getResources().getDimension(AppResources.dimen.fab_menu_elevation_low));
                ViewCompat.a(anchorView, (float) elevation);
            }
        }

        @Override
        public final boolean a(CoordinatorLayout parent, View child, View dependency) {
            return (dependency instanceof AppBarLayout) || (dependency instanceof Snackbar.SnackbarLayout);
        }

        @Override
        public final boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
            // The menu view is disabled for the whole nested scroll, so button clicks are ignored
            // until onStopNestedScroll re-enables it. The scroll is always accepted.
            fabMenu.setEnabled(false);
            return true;
        }

        @Override
        public final void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
            super.onStopNestedScroll(coordinatorLayout, child, target);
            fabMenu.setEnabled(true);
        }

        @Override
        public final boolean b(CoordinatorLayout parent, View child, View dependency) {
            // Each change stores the new app bar geometry or the snackbar before repositioning;
            // false is returned even though the menu's params change.
            if (dependency instanceof AppBarLayout) {
                appBarTop = dependency.getTop();
                appBarHeight = dependency.getHeight();
                updateFabPosition();
            } else if (dependency instanceof Snackbar.SnackbarLayout) {
                snackbarView = (Snackbar.SnackbarLayout) dependency;
                updateFabPosition();
            }
            return false;
        }

        @Override
        public final void c(CoordinatorLayout parent, View child, View dependency) {
            super.c(parent, child, dependency);
            // The stored snackbar is dropped only when the removed view is that same one, so its
            // height stops counting; the menu is re-enabled in case a nested scroll disabled it.
            if (dependency == snackbarView)
                snackbarView = null;
            fabMenu.setEnabled(true);
        }
    }

    public interface FabVisibilityListener {
        void onSelectedItemCleared();

        void onMenuToggled();

        void onMenuShown();
    }
}
