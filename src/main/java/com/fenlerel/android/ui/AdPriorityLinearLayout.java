/*
 * Horizontal layout that, after LinearLayout's own measure, measures its children again against
 * one running width budget kept in a shared MeasureState. The two end children go first with
 * AT_MOST specs, then the middle children in order, each given what the earlier ones left; the
 * last middle child gets the parent's own width mode. The layout reports the summed child widths
 * and the tallest child as its size, and with an unspecified width or two or fewer children the
 * plain LinearLayout result stands.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import app.share.picker.ViewUtils;

/**
 * Horizontal layout that measures its first and last children before the middle ones,
 * so the middle children only get the width that is left.
 */
public class AdPriorityLinearLayout extends LinearLayout {
    /**
     * Reused on every measure pass; onMeasure resets its fields before any child is measured.
     */
    public MeasureState measureState = new MeasureState();

    public AdPriorityLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.HORIZONTAL);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With UNSPECIFIED there is no budget to share out, and with two children there are no
        // middle ones.
        if (widthMode == MeasureSpec.UNSPECIFIED || count <= 2) {
            return;
        }
        Interpolator interpolator = ViewUtils.interpolator;

        //force the first and last children to measure themselves firsts
        this.measureState.remainingWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.measureState.maxHeight = 0;
        this.measureState.totalWidth = 0;
        this.measureState.heightSpec = heightMeasureSpec;
        // Example: width 300, no margins, ends measure 40 and 60, leaving 200; with four children,
        // child 1 gets AT_MOST 200 and takes 120, and child 2 gets the parent's mode with 80.
        AdPriorityLinearLayout.measureChild(getChildAt(0), this.measureState, MeasureSpec.AT_MOST);
        AdPriorityLinearLayout.measureChild(getChildAt(count -1), this.measureState, MeasureSpec.AT_MOST);

        for (int i = 1; i < count -1; i++) {
            AdPriorityLinearLayout.measureChild(getChildAt(i), this.measureState,
                    (i != (count -2)) ? MeasureSpec.AT_MOST : widthMode);
        }

        // The size is the children's widths plus margins and the tallest child, not the spec's
        // size.
        this.setMeasuredDimension(this.measureState.totalWidth, this.measureState.maxHeight);
    }

    /**
     * Measures one child within the width still left after its margins, then charges its width
     * plus margins to the budget; remainingWidth may go negative, in which case the next spec size
     * is clamped to 0.
     */
    public static void measureChild(View c, MeasureState measureState, int aspectMode) {
        LayoutParams lParams = (LayoutParams)c.getLayoutParams();
        int childWidthMeasuredSpec = MeasureSpec.makeMeasureSpec(Math.max(0, measureState.remainingWidth - (lParams.leftMargin + lParams.rightMargin)), aspectMode);
        c.measure(childWidthMeasuredSpec, measureState.heightSpec);
        measureState.remainingWidth -= c.getMeasuredWidth() + lParams.leftMargin + lParams.rightMargin;
        measureState.totalWidth += c.getMeasuredWidth() + lParams.leftMargin + lParams.rightMargin;
        // Heights are compared without vertical margins.
        measureState.maxHeight = Math.max(measureState.maxHeight, c.getMeasuredHeight());
    }

    // measuring state shared by onMeasure and measureChild, kept in one reused instance
    public static class MeasureState {
        public int remainingWidth = 0;
        public int maxHeight = 0;
        public int totalWidth = 0;
        public int heightSpec = 0;
    }
}
