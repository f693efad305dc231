/*
 * A ScrollView whose measured height can be capped through setMaxGovernedHeight, and which shows
 * its vertical scrollbar once its content is taller than its laid-out height. onMeasure keeps the
 * uncapped height in contentHeight, and onLayout compares it with the final height to compute
 * scrollOffset. Size and configuration changes are passed to the listener, cast to DropDownPopup.
 */
package app.share;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

public class MeasuredScrollView extends ScrollView implements HeightGoverned {

    /**
     * WRAP_CONTENT means uncapped. Unlike MeasuredLinearLayout, this field is not volatile and the
     * setter is not synchronized.
     */
    public int maxGovernedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    public int contentHeight = 0;
    public int scrollOffset = 0;
    public int lastMeasureHeight;

    public ChildHeightChangeListener heightListener;
    public int lastMeasureWidth;

    public MeasuredScrollView(Context context) {
        super(context);

        // All scrollbar decoration starts off; onLayout turns the vertical bar on when the content
        // overflows.
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        setHorizontalScrollBarEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        setScrollbarFadingEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    @Override
    public int getLastMeasureSpecHeight() {
        return lastMeasureHeight;
    }

    @Override
    public int getLastMeasureSpecWidth() {
        return lastMeasureWidth;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (heightListener != null) {
            ((DropDownPopup)heightListener).checkOrientation(newConfig);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // For 900 px of content in a 600 px tall layout, scrollOffset is 300 and the bar is
        // enabled, while content that fits gives 0. Nothing in this class turns the bar off again.
        scrollOffset = contentHeight - (b - t);
        if (scrollOffset <= 0) {
            scrollOffset = 0;
        } else {
            setVerticalScrollBarEnabled(true);
        }

        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        lastMeasureWidth = widthMeasureSpec;
        lastMeasureHeight = heightMeasureSpec;
        // Taken before any cap is applied, so it holds the full content height that onLayout
        // needs.
        contentHeight = getMeasuredHeight();
        int max = maxGovernedHeight;
        if (max != ViewGroup.LayoutParams.WRAP_CONTENT && contentHeight > max) {
            // The cap is applied as AT_MOST, and unlike MeasuredLinearLayout no listener call
            // follows.
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.AT_MOST));
        }

        int actualHeight = getMeasuredHeight();
        // Same ListView expansion as in MeasuredLinearLayout, but the cap is not reapplied
        // afterwards.
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            try {
                View firstChild = getChildAt(0);
                if (firstChild instanceof ListView) {
                    ListView list = (ListView) firstChild;
                    int count = list.getCount();
                    actualHeight *= count;
                }
            } catch (Exception ignored) {
            }
        }
        int newHeight = actualHeight;

        setMeasuredDimension(getMeasuredWidth(), newHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a real height change updates the listener's vertical offset.
        if (oldh != h) {
            if (heightListener != null) {
                ((DropDownPopup)heightListener).setVerticalOffset(h);
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setChildHeightChangeListener(ChildHeightChangeListener listener) {
        heightListener = listener;
    }

    @Override
    public void setMaxGovernedHeight(int newHeight) {
        maxGovernedHeight = newHeight;
    }
}
