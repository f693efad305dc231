/*
 * Lays out the visible children at equal angles on a circle centred in the padded area. The first
 * child sits at the top and the rest follow clockwise. GONE children are skipped and take no
 * angle. Each child's distance from the centre is cut by half its larger side, so the child stays
 * inside the width.
 */
package com.fenlerel.screensharing.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fenlerel.android.ui.ScatteredView;

public class RadialEndpointsView extends ScatteredView
{

    /**
     * Reused on every layout pass so that no Rect is allocated per layout.
     */
    private final Rect bounds = new Rect();

    public RadialEndpointsView(Context context)
    {
        super(context);
    }

    public RadialEndpointsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RadialEndpointsView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        final int childCount = getChildCount();
        // With no children there is nothing to place. If every child is GONE, count is 0 and ang
        // becomes infinite, but the loop then places nothing.
        if (childCount == 0)
            return;
        bounds.set(
                getPaddingLeft(),
                getPaddingTop(),
                getMeasuredWidth() - getPaddingRight(),
                getMeasuredHeight() - getPaddingBottom()
        );

        final int avail = bounds.width();

        final int count = countVisibleChildren();
        final int dvisWidth = avail;

        // Angle between neighbouring visible children; GONE children take up no slot.
        double ang = 360.0 / count;

        // center of the layout area
        int xRoot = bounds.left + dvisWidth / 2;
        int yRoot = bounds.top + bounds.height() / 2;

        int visibleIndex = 0;
        // Example: four visible children of 80x60 in a 400-wide area. radDist is 200 - 40 = 160,
        // and the angles are -90, 0, 90 and 180 degrees. The first child's centre is therefore 160
        // px above the middle, and the others go to the right, the bottom and the left.
        for (int i = 0; i < childCount; i++)
        {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;

            // Children are measured here with the padded size as a limit, because their sizes are
            // needed to place them.
            child.measure(MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.AT_MOST));

            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            int radDist = dvisWidth / 2;

            // The larger half-side is used, so a child at any angle keeps its edge inside the
            // horizontal radius.
            int radius = (height > width) ? height / 2 : width / 2;

            radDist -= radius;

            // the current angle in degrees
            double angleDeg = visibleIndex++ * ang;
            angleDeg -= 90; // make 0 point upwards

            // angle in rad
            double a = Math.toRadians(angleDeg);

            // And x is computed using the standard cosinus function
            int x = (int) (xRoot + radDist * Math.cos(a));

            // And finally the y using the sinus function
            int y = (int) (yRoot +  radDist * Math.sin(a));

            // x and y give the child's centre, so half its size is subtracted to get the top-left
            // corner.
            int l = x - width / 2;
            int t = y - height / 2;

            child.layout(l, t, l + width, t + height);
        }
    }

    private int countVisibleChildren()
    {
        int n = 0;
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i).getVisibility() != GONE)
                n++;
        return n;
    }
}
