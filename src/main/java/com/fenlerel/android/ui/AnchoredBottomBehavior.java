/*
 * CoordinatorLayout behavior that ties a child's bottom margin to the vertical position of an
 * AppBarLayout. Each time the bar moves, the margin becomes bottomOffset plus the bar's top,
 * scaled by the child's height plus offset over the bar's height, so the child slides in step as
 * the bar scrolls away.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class AnchoredBottomBehavior extends CoordinatorLayout.Behavior<View> {
    // Extra bottom offset kept when the view's bottom margin is updated
    public int bottomOffset = 0;

    public AnchoredBottomBehavior() {
        super();
    }

    public AnchoredBottomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        // Any AppBarLayout sibling is a dependency.
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent,
                                          @NonNull View child,
                                          @NonNull View dependency) {
        // shift the bottom margin in proportion to the dependency's top offset
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)child.getLayoutParams();
        int bottomLocation = child.getHeight() + this.bottomOffset;
        float ratio = (float)bottomLocation / (float)dependency.getHeight();
        // Example: child 100, offset 20, bar 240 tall gives ratio 0.5; bar top -120 gives -60, so
        // the margin is -40. A bar of height 0 gives an infinite ratio, and a zero top then gives
        // NaN, which casts to 0.
        int newMargin = (int)((float)dependency.getTop() * ratio);
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, this.bottomOffset + newMargin);
        child.setLayoutParams(params);
        // The margin change reaches layout through setLayoutParams, which requests a new layout.
        return false;
    }
}
