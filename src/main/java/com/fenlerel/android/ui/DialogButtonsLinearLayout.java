/*
 * Vertical LinearLayout that measures its children a second time when its height is bounded and it
 * holds at least two of them, so the last and the first child get space before the middle ones.
 * After the normal LinearLayout pass, onMeasure hands out the available height in the order last,
 * first, then the middle children from top to bottom. The child just above the last takes the
 * parent's own height mode. measureChild deducts each child's height and margins from the shared
 * MeasureState.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class DialogButtonsLinearLayout extends LinearLayout
{
    public DialogButtonsLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Running totals for one measuring pass; onMeasure resets them at the start of each pass.
     */
    public static class MeasureState
    {
        public int remainingHeight = 0;
        public int usedHeight = 0;
        public int maxWidth = 0;
        public int widthSpec = 0;
    }

    public static void measureChild(View child, MeasureState state, int restHeightMeasureMode)
    {
        int margins = ((LayoutParams)child.getLayoutParams()).topMargin + ((LayoutParams)child.getLayoutParams()).bottomMargin;
        // The child may use what is left after its margins, never less than zero. With remaining
        // 300 and margins 16 the limit is 284; once remaining goes negative, later children get 0.
        int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, state.remainingHeight - margins), restHeightMeasureMode);
        child.measure(state.widthSpec, heightSpec);
        int childHeight = child.getMeasuredHeight() + margins;
        state.remainingHeight -= childHeight;
        state.usedHeight += childHeight;
        state.maxWidth = Math.max(state.maxWidth, child.getMeasuredWidth());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int childCount = getChildCount();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With an UNSPECIFIED height or fewer than two children, the regular LinearLayout result
        // stands.
        if (heightMode != MeasureSpec.UNSPECIFIED && childCount >= 2)
        {
            measureState.remainingHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
            measureState.usedHeight = 0;
            measureState.maxWidth = 0;

            measureState.widthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight(), MeasureSpec.getMode(widthMeasureSpec));

            final int lastMeasuredChildIndex = childCount - 1;
            // For example, with 500 px available and no padding, a last child 120 tall leaves 380,
            // and a first child 60 tall leaves 320 for the middle ones.
            measureChild(getChildAt(lastMeasuredChildIndex), measureState, MeasureSpec.AT_MOST);
            measureChild(getChildAt(0), measureState, MeasureSpec.AT_MOST);

            for (int i = 1; i < lastMeasuredChildIndex; i++)
            {
                // Only the child just above the last receives the parent's mode, so under EXACTLY
                // it is told to fill what remains. With exactly two children the loop does not
                // run.
                int childHeightMeasureMode = i == childCount - 2 ? heightMode : MeasureSpec.AT_MOST;
                measureChild(getChildAt(i), measureState, childHeightMeasureMode);
            }

            int minWidth = getMinimumWidth();
            int minHeight = getMinimumHeight();
            int width = Math.max(minWidth, measureState.maxWidth + getPaddingLeft() + getPaddingRight());
            int height = Math.max(minHeight, measureState.usedHeight + getPaddingTop() + getPaddingBottom());
            // Replaces the size found by super.onMeasure. Positions still come from LinearLayout's
            // layout, which stacks the children in index order.
            setMeasuredDimension(width, height);
        }
    }

    public MeasureState measureState = new MeasureState();
}
