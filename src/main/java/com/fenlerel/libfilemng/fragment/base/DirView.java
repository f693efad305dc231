/*
 * A RecyclerView for directory listings. It stops nested scrolling after a run of dispatches
 * without vertical movement. Forward or downward focus that would land on the bottom navigation or
 * main layout is redirected to a visible floating action button. In grid mode it trims the
 * measured width so the content splits evenly across the spans.
 */
package com.fenlerel.libfilemng.fragment.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.fenlerel.filemano.R;

import app.share.picker.MouseWheelRecyclerView;

public class DirView extends MouseWheelRecyclerView {

    public DirView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Counts consecutive nested-scroll dispatches that consumed no vertical distance. Any vertical
     * movement resets it, and so does each forced stop.
     */
    public int scrollCounter;

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type) {
        boolean ret = super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
        // stop scrolling after three nested scrolls without vertical movement
        if(dyConsumed!=0){
            scrollCounter = 0;
        } else {
            scrollCounter++;
        }
        if (scrollCounter == 3) {
            stopScroll();
            scrollCounter = 0;
        }
        return ret;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View result = super.focusSearch(focused, direction);
        // When the search finds nothing, or lands on the bottom navigation container, the bottom
        // navigation or the main layout, focus goes to fb_fab instead. If fb_fab is absent,
        // fb_fab_outer is used, provided it is visible and enabled; otherwise the normal result
        // stands.
        if (direction == FOCUS_FORWARD || direction == FOCUS_DOWN) {
            if (result == null || result.getId() == R.id.bottom_navigation_container || result.getId() == R.id.bottom_navigation || result.getId() == R.id.main_layout) {
                View fab = getRootView().findViewById(R.id.fb_fab);
                if (fab == null) {
                    fab = getRootView().findViewById(R.id.fb_fab_outer);
                }
                if( fab != null && fab.getVisibility()== View.VISIBLE && fab.isEnabled()) {
                    return fab;
                }
            }
        }
        return result;
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        int widthMode = MeasureSpec.getMode(widthSpec);
        // UNSPECIFIED widths pass through unchanged. For example, width 1000 with 32 px padding on
        // each side and 5 spans leaves 936, which rounds down to 935, so the spec becomes 999 with
        // the original mode.
        if (widthMode != MeasureSpec.UNSPECIFIED) {
            LayoutManager lm = getLayoutManager();
            if(lm instanceof GridLayoutManager) {
                // round the content width down to a multiple of the span count
                GridLayoutManager glm = (GridLayoutManager)lm;
                int spanCount = glm.getSpanCount();
                int widthSize = MeasureSpec.getSize(widthSpec);
                int paddings = getPaddingLeft() + getPaddingRight();
                int restWidth = widthSize - paddings;
                int newWidth = restWidth / spanCount * spanCount + paddings;
                widthSpec = MeasureSpec.makeMeasureSpec(newWidth, widthMode);
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }

}
