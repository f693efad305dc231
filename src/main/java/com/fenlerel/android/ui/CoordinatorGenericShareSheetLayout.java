/*
 * Share sheet layout that works out, before its parent CoordinatorShowHideLayout measures, how
 * tall the first child must be so that only a short part of the sheet shows at first. It measures
 * the toggle with id hider and the view with id items, then sets the first child's height to the
 * full height (items plus hider) minus the short height (items capped at two share_item_min_height
 * plus hider). The first child's height is rewritten on every measure.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import com.fenlerel.filemano.R;

public class CoordinatorGenericShareSheetLayout extends CoordinatorShowHideLayout {
    public CoordinatorGenericShareSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ToggleButton hider = (ToggleButton) findViewById(R.id.hider);
        boolean exactly = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // measure hider
        if (exactly) { // exactly
            // Under an exact height the hider may take up to all of it, but no more.
            hider.measure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST));
        } else {
            hider.measure(widthMeasureSpec, heightMeasureSpec);
        }

        int hiderHeight = hider.getMeasuredHeight();

        // determine items height
        int itemsHeightSpec;
        // Only UNSPECIFIED passes through unchanged; both EXACTLY and AT_MOST give items exactly
        // what the hider leaves.
        if (!exactly && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.AT_MOST)
            itemsHeightSpec = heightMeasureSpec;
        else {
            itemsHeightSpec =
                    MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - hider.getMeasuredHeight()), MeasureSpec.EXACTLY);
        }

        // measure items
        View items = findViewById(R.id.items);
        // With an unspecified height, items are not measured here, so the heights below use
        // whatever items measured last.
        if (exactly || (!exactly && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)) {
            items.measure(widthMeasureSpec, itemsHeightSpec);
        }

        // determine heights
        int maxHeightAtOnce = getResources().getDimensionPixelSize(R.dimen.share_item_min_height) * 2;
        // Example: min height 80 caps items at 160; with items 552 and hider 48, short is 208,
        // full is 600, and the first child gets 392.
        int shortHeight = Math.min(items.getMeasuredHeight(), maxHeightAtOnce) + hiderHeight;
        int fullHeight = items.getMeasuredHeight() + hider.getMeasuredHeight();

        // set the first child's height
        getChildAt(0).getLayoutParams().height = fullHeight - shortHeight;

        // Runs last, so the parent measures with the first child's new height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
