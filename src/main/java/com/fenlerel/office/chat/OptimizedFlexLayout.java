/*
 * A FlexboxLayout that can cap its own width: setMaxWidth stores the cap and asks for a new layout
 * when it changes, and onMeasure narrows the width spec before the flexbox measures its children,
 * so the children wrap within the cap.
 */
package com.fenlerel.office.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.flexbox.FlexboxLayout;

/**
 * The bubble of a message: its text and details flow like words, and with a preview shown the
 * bubble is kept to a maximum width (setMaxWidth, -1 for none).
 */
public class OptimizedFlexLayout extends FlexboxLayout {
    /**
     * Any value of 0 or below turns the cap off; -1 is the start value.
     */
    private int maxWidth = -1;

    public OptimizedFlexLayout(Context context) {
        super(context);
    }

    public OptimizedFlexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptimizedFlexLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxWidth(int maxWidth) {
        // Only a changed value starts a new layout pass.
        if (this.maxWidth != maxWidth) {
            this.maxWidth = maxWidth;
            requestLayout();
        }
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxWidth > 0) {
            int size = View.MeasureSpec.getSize(widthMeasureSpec);
            int mode = View.MeasureSpec.getMode(widthMeasureSpec);
            // A spec wider than the cap, or one with no limit, is replaced; EXACTLY stays exact
            // and the others become AT_MOST. With a cap of 600: EXACTLY 1000 becomes EXACTLY 600,
            // UNSPECIFIED becomes AT_MOST 600, and AT_MOST 400 is left as it is.
            if (mode == View.MeasureSpec.UNSPECIFIED || size > maxWidth) {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth,
                        mode == View.MeasureSpec.EXACTLY ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
