/*
 * LinearLayout that works as both a nested-scroll child and a parent. The child methods delegate
 * to NestedScrollingChildHelper. On the parent side, NestedScrollingParentHelper tracks the
 * accepted axes, and the other onNested callbacks use the framework's view-group implementation
 * from Lollipop onward. Below Lollipop they report nothing as handled or consumed.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;

public class NestedScrollLinearLayout extends LinearLayout implements NestedScrollingChild, NestedScrollingParent {
    public NestedScrollingChildHelper nestedScrollChildHelper = new NestedScrollingChildHelper(this);
    public NestedScrollingParentHelper nestedScrollParentHelper = new NestedScrollingParentHelper(this);

    /**
     * The constructor does not enable nested scrolling, so the child-side dispatch methods do
     * nothing until setNestedScrollingEnabled(true) is called.
     */
    public NestedScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollChildHelper.stopNestedScroll();
    }

    @Override
    public int getNestedScrollAxes() {
        // Returns the axes recorded by onNestedScrollAccepted, or none after onStopNestedScroll.
        return nestedScrollParentHelper.getNestedScrollAxes();
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Before Lollipop the fling is reported as not consumed, so the child handles it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? super.onNestedFling(target, velocityX, velocityY, consumed) : false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? super.onNestedPreFling(target, velocityX, velocityY) : false;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Below Lollipop consumed is left untouched, so the child keeps the full delta.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onNestedPreScroll(target, dx, dy, consumed);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop unconsumed distance is ignored.
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        // Records the accepted axes for getNestedScrollAxes.
        nestedScrollParentHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Below Lollipop every nested scroll is refused, so the other parent callbacks are not
        // reached.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? super.onStartNestedScroll(child, target, axes) : false;
    }

    @Override
    public void onStopNestedScroll(View target) {
        // Clears the axes recorded when the scroll was accepted.
        nestedScrollParentHelper.onStopNestedScroll(target);
    }
}
