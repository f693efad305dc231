/*
 * DrawerLayout that can turn off touch interception, records the top system inset, and saves or
 * restores the status bar background when fitsSystemWindows changes. While the start drawer is
 * open, it consumes mouse-wheel scroll events that fall outside the navigation drawer root and
 * passes others on. The coordinate array and the drawer root view are held through weak
 * references; onLayout drops the root so it is looked up again after each layout.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenlerel.filemano.R;

import java.lang.ref.WeakReference;

public class MSDrawerLayout extends DrawerLayout {
    public boolean interceptTouchEnabled = true;
    /**
     * Stays -1 until fitSystemWindows supplies the top inset.
     */
    public int rightDrawerTopPadding = -1;

    /**
     * A weak reference lets the array be collected between events; getOutXY creates a new one when
     * that happens.
     */
    public WeakReference<int[]> outXYCache = null;
    public WeakReference<View> navigationRootCache = null;

    @Nullable
    public Drawable statusBarBackgroundDrawable;

    public MSDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Saved so it can be put back when fitsSystemWindows is turned on again.
        statusBarBackgroundDrawable = getStatusBarBackgroundDrawable();
    }

    @NonNull
    @Size(2)
    private int[] getOutXY() {
        int[] outXY = outXYCache != null ? outXYCache.get() : null;
        if (outXY == null) {
            outXY = new int[2]; //cache the array for later events
            outXYCache = new WeakReference<>(outXY);
        }
        return outXY;
    }

    @Nullable
    private View getNavigationDrawerRoot() {
        View navigationRoot = navigationRootCache != null ? navigationRootCache.get() : null;
        if (navigationRoot == null) {
            navigationRoot = findViewById(R.id.navigation_drawer_root);
            // A failed lookup is not cached, so it is retried on the next event.
            navigationRootCache = navigationRoot != null ? new WeakReference<>(navigationRoot) : null;
        }
        return navigationRoot;
    }

    public void setInterceptTouchEvent(boolean intercept) {
        interceptTouchEnabled = intercept;
    }

    public int getRightDrawerTopPadding() {
        return rightDrawerTopPadding;
    }

    @Override
    public boolean fitSystemWindows(Rect insets) {
        // Records the top inset before the base class applies the insets.
        rightDrawerTopPadding = insets.top;
        return super.fitSystemWindows(insets);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptTouchEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // While disabled, the drawer never takes over a touch, so child views receive all of
            // them.
            return false;
        }
    }

    @Override
    public void setFitsSystemWindows(boolean fitSystemWindowsInt) {
        final boolean fitSystemWindows = getFitsSystemWindows();
        // True only when the setting actually changes; it is computed before the base call updates
        // it.
        final boolean value = fitSystemWindows != fitSystemWindowsInt;

        super.setFitsSystemWindows(fitSystemWindowsInt);

        if (!value) {
            return;
        }

        // Status bar background handling applies only from Lollipop onward.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (fitSystemWindowsInt) {
            // Restores the drawable saved at construction or when fitting was last turned off.
            setStatusBarBackground(statusBarBackgroundDrawable);
        } else {
            final View contentView = getChildAt(0);

            if (Debug.check(contentView != null)) {
                final DrawerLayout.LayoutParams lp =
                        (DrawerLayout.LayoutParams) contentView.getLayoutParams();
                if (lp != null) {
                    // Clears all margins on the first child's layout params.
                    lp.topMargin = 0;
                    lp.bottomMargin = 0;
                    lp.rightMargin = 0;
                    lp.leftMargin = 0;
                }
            }

            // Saves the current background before clearing it, so turning fitting back on restores
            // it.
            statusBarBackgroundDrawable = getStatusBarBackgroundDrawable();
            setStatusBarBackground(null);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (navigationRootCache != null) {
            // Layout may move or replace the drawer root, so the cached view is dropped.
            navigationRootCache.clear();
            navigationRootCache = null;
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        boolean dispatch = false;

        final int action = event.getActionMasked();
        // Only mouse-wheel scroll events are checked, and only while the start drawer is open.
        if (action == MotionEvent.ACTION_SCROLL && isDrawerOpen(Gravity.START)) {
            final float x = event.getRawX();
            final float y = event.getRawY();

            boolean eventInsideNavigationRoot = false;

            final int[] outXY = getOutXY();
            final View navigationDrawerRoot = getNavigationDrawerRoot();
            if (navigationDrawerRoot != null) {
                navigationDrawerRoot.getLocationOnScreen(outXY);
                final float relativeX = x - outXY[0];
                // Inside means 0 <= relative < size; with the root at (0,100) sized 300x800, raw
                // (50,150) is inside and is passed on, while raw (400,150) is consumed.
                if (!(relativeX < 0)) {
                    final float relativeY = y - outXY[1];
                    if (!(relativeY < 0)
                            && !(navigationDrawerRoot.getWidth() <= relativeX)
                            && !(navigationDrawerRoot.getHeight() <= relativeY)) {
                        eventInsideNavigationRoot = true;
                    }
                }
            }

            if (!eventInsideNavigationRoot) {
                dispatch = true;
            }
        }
        if (dispatch) {
            // Returning true consumes the scroll so the content behind the open drawer does not
            // scroll.
            return true;
        } else {
            return super.dispatchGenericMotionEvent(event);
        }
    }
}
