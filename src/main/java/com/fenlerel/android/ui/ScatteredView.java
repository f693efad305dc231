/*
 * Lays out children at random positions instead of in a row or grid. onMeasure sizes the group
 * only from its suggested minimum and the parent's specs, ignoring child sizes. onLayout
 * re-measures each child against the padded area and then picks its spot. The Random instance and
 * scratch rectangles are shared by all children of a pass, so positions depend on child order,
 * unless endpoint seeding makes them depend only on each child's tag and try number. The setters
 * only store values, which take effect at the next layout.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerel.screensharing.ui.NearbyConnectionsFragment;

import java.util.Random;

/**
 * Places each visible child at a random spot inside the padding. It keeps a gap of minRadius
 * around the centre and retries until the child misses earlier children, unless overlap is
 * allowed or as many tries as possible positions have been made.
 */
public class ScatteredView extends ViewGroup
{

    /**
     * When true, each child's tag must be a NearbyConnectionsFragment.Endpoint. Its id seeds the
     * random positions, so the same endpoint lands in the same place across layouts.
     */
    private boolean useEndpointIdSeed = false;

    private int minRadius = 0;
    private boolean allowOverlap = false;

    public ScatteredView(Context context)
    {
        this(context, null);
    }

    public ScatteredView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ScatteredView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public int getMinRadius()
    {
        return minRadius;
    }

    /**
     * Scratch objects reused on every layout pass to avoid allocating per child.
     */
    private final Rect childRect = new Rect();
    private final Rect otherChildRect = new Rect();
    private final Rect paddingRect = new Rect();
    private final Point childPosition = new Point();
    private final Random random = new Random();

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {

        final int childCount = getChildCount();

        paddingRect.set(
                getPaddingLeft(),
                getPaddingTop(),
                getMeasuredWidth() - getPaddingRight(),
                getMeasuredHeight() - getPaddingBottom()
        );

        final int spaceWidth = paddingRect.width();
        final int spaceHeight = paddingRect.height();

        for (int i = 0; i < childCount; i++)
        {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE)
            {
                continue;
            }

            // Children are measured again here, capped at the padded area's size, because
            // onMeasure measured them against the group's own specs.
            child.measure(
                    MeasureSpec.makeMeasureSpec(spaceWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(spaceHeight, MeasureSpec.AT_MOST));

            int iTry = 0;
            do
            {
                if (useEndpointIdSeed)
                {
                    // The seed is the sum of the id's character codes plus the try count. For
                    // example, an id "ab" on try 2 gives 97 + 98 + 2 = 197. Ids with the same
                    // character sum share a position sequence.
                    long seed = 0;
                    String endpointId = ((NearbyConnectionsFragment.Endpoint) child.getTag()).endpointId;
                    for (int j = 0; j < endpointId.length(); ++j)
                    {
                        seed += (int) endpointId.charAt(j);
                    }
                    random.setSeed(
                            seed
                            + (long) iTry
                    );
                }

                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();

                // nextInt needs a positive bound, so the space less the child less 2 * minRadius
                // is kept at least 1. E.g. 500 - 100 - 100 gives x in [0, 300).
                final int boundX = Math.max(1, spaceWidth - childWidth - (minRadius << 1));
                final int boundY = Math.max(1, spaceHeight - childHeight - (minRadius << 1));
                int x = random.nextInt(boundX);
                int y = random.nextInt(boundY);
                // Positions past the centre line are pushed on by 2 * minRadius. With space 500,
                // child 100 and minRadius 50, the threshold is 150: x from 0 to 150 stays, while x
                // from 151 to 299 becomes 251 to 399. Left edges from 151 to 250 are never chosen.
                if (x > spaceWidth / 2 - childWidth / 2 - minRadius)
                {
                    x += minRadius * 2;
                }
                if (y > spaceHeight / 2 - childHeight / 2 - minRadius)
                {
                    y += minRadius * 2;
                }
                childPosition.set(paddingRect.left + x, paddingRect.top + y);

                iTry++;
                // The try limit is the number of possible positions, computed in long so that
                // large areas do not overflow int. The last try's position is kept without the
                // overlap check, as is every position when overlap is allowed. Example: bounds of
                // 300 by 200 allow 60000 tries, while a child with no room (both bounds 1) gets a
                // single try.
                if (allowOverlap || iTry >= (long) boundX * boundY)
                {
                    break;
                }

                childRect.set(
                        childPosition.x,
                        childPosition.y,
                        childPosition.x + childWidth,
                        childPosition.y + childHeight
                );
                boolean spaceAlreadyTaken = false;
                // Compared against the current bounds of every earlier child; the visible ones
                // were already placed earlier in this loop.
                for (int j = 0; j < i; j++)
                {
                    final View otherChild = getChildAt(j);
                    otherChildRect.set(
                            otherChild.getLeft(),
                            otherChild.getTop(),
                            otherChild.getRight(),
                            otherChild.getBottom()
                    );
                    if (Rect.intersects(
                            childRect,
                            otherChildRect
                    ))
                    {
                        spaceAlreadyTaken = true;
                        break;
                    }
                }
                if (!spaceAlreadyTaken)
                {
                    break;
                }
            } while (true);

            // Uses the size from the re-measure at the top of the loop.
            child.layout(
                    childPosition.x,
                    childPosition.y,
                    childPosition.x + child.getMeasuredWidth(),
                    childPosition.y + child.getMeasuredHeight()
            );
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Child states are combined so that a child reporting too-small passes that flag on in the
        // group's measured state.
        int childState = 0;

        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE)
            {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                childState = combineMeasuredStates(
                        childState, child.getMeasuredState());
            }
        }

        // The group's own size ignores the children: it is the suggested minimum resolved against
        // the specs, so EXACTLY specs give the requested size.
        int height = getSuggestedMinimumHeight();
        int width = getSuggestedMinimumWidth();

        setMeasuredDimension(
                resolveSizeAndState(width, widthMeasureSpec, childState),
                resolveSizeAndState(height, heightMeasureSpec, childState)
        );
    }

    public void setAllowOverlap(boolean allowOverlap)
    {
        this.allowOverlap = allowOverlap;
    }

    /**
     * Widens the central band that the position shift skips.
     */
    public void setMinRadius(int minRadius)
    {
        this.minRadius = minRadius;
    }

    public void setUseEndpointIdSeed(boolean useEndpointIdSeed)
    {
        this.useEndpointIdSeed = useEndpointIdSeed;
    }

}
