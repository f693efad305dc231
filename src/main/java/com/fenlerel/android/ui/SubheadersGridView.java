/*
 * Grid that keeps a SubheaderAdapter told how many columns it shows, and paints subheader items
 * across the grid's full inner width instead of a single cell. onMeasure takes the column count
 * from setNumColumns or fits it from the cached column width and spacing. It hands that count to
 * the adapter before the grid itself measures. After the normal draw, dispatchDraw finds the
 * visible subheader children, then re-measures, re-lays out and redraws each one. Positions given
 * to smoothScrollToPositionFromTop are mapped through the adapter.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.fenlerel.libfilemng.entry.SubheaderListGridEntry;
import com.fenlerel.libfilemng.fragment.EntryHolder;
import com.fenlerel.libfilemng.fragment.SubheaderAdapter;

import java.util.ArrayList;
import java.util.List;

public class SubheadersGridView extends GridViewBase
{
    /**
     * A value of -1 means the columns are fitted to the width; any other value set through
     * setNumColumns is used as it is.
     */
    private int numColumns = -1;
    private int horizontalSpacing;
    private int columnWidth;


    public SubheadersGridView(Context context)
    {
        super(context);
    }

    public SubheadersGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SubheadersGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * A null adapter is skipped, and any adapter other than a SubheaderAdapter throws. The count
     * is reset only when it changes, so a measure pass with the same count does not invalidate the
     * adapter.
     */
    private void setAdapterColumns(int numColumns)
    {
        ListAdapter adapter = getAdapter();
        if (adapter != null)
        {
	        if (getAdapter() instanceof SubheaderAdapter)
	        {
	            SubheaderAdapter adapterSubheaders = (SubheaderAdapter) getAdapter();
	            if (adapterSubheaders.columnCount != numColumns)
	            {
	                adapterSubheaders.columnCount = numColumns;
	                adapterSubheaders.invalidateCount();
	            }
	        }
	        else
                 throw new IllegalStateException(getClass().toString() + " works with IconGridAdapterSubheadersWrapper only");
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);

	    List<Integer> visItemsIndexes = new ArrayList<Integer>();
	    // i counts from the first visible position, so it matches the index getChildAt uses for
	    // that child.
	    int i = 0;
	    for (int pos = getFirstVisiblePosition(); pos <= getLastVisiblePosition(); pos++)
        {
	        Object obj = getItemAtPosition(pos);

	        if (obj instanceof EntryHolder)
	        {
              if (((EntryHolder)obj).entry instanceof SubheaderListGridEntry)
                visItemsIndexes.add(i);
	        }
            i++;
        }

        // An exact inner width with an unspecified height lets each subheader span the whole row
        // and take its own height.
        int widthSpec =  MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY);
        int heightSpec =  MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        Rect clip = new Rect();
        clip.left = getPaddingLeft();
        clip.right = getWidth() - getPaddingRight();

        // Redraw the subheaders across the full width of the grid
        for (int j = 0; j < visItemsIndexes.size(); j++)
        {
            View child = getChildAt(visItemsIndexes.get(j));

            child.measure(widthSpec, heightSpec);

            child.layout(getLeft()+getPaddingLeft(), child.getTop(),
                         getRight()-getPaddingRight(), child.getBottom());

            clip.top = child.getTop();
            clip.bottom = child.getBottom();
            
            // Clipping to the subheader's row and moving to its top draws it over the cells
            // already painted there without spilling into neighbouring rows.
            canvas.save();
            canvas.clipRect(clip);
            canvas.translate(getPaddingLeft(), child.getTop());
            child.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int numColumnsUsing;
        if ((numColumns == -1))
        {
            if (columnWidth > 0)
            {
                int availableWidth = Math.max(MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
                        - getPaddingRight(), 0);

                numColumnsUsing = availableWidth / columnWidth;
                if (numColumnsUsing > 0)
                {
                    // Drops columns until the columns plus the gaps between them fit. For 500
                    // pixels, width 150 and spacing 40, 500/150 gives 3, but 3*150+2*40 is 530, so
                    // 2 columns using 340 pixels are kept.
                    while (numColumnsUsing != 1 && (columnWidth * numColumnsUsing +
                            horizontalSpacing * (numColumnsUsing - 1)) > availableWidth)
                        numColumnsUsing--;
                }
                else
                    numColumnsUsing = 1;
            }
            else
                numColumnsUsing = 2;
        }
        else
        {
            numColumnsUsing = numColumns;
        }

        // Runs before super.onMeasure so the adapter's count already matches the columns the grid
        // is about to lay out.
        setAdapterColumns(numColumnsUsing);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setColumnWidth(int columnWidth)
    {
        super.setColumnWidth(columnWidth);
        // Cached because onMeasure needs the column width to fit columns; the spacing below is
        // cached for the same reason.
        this.columnWidth = columnWidth;
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing)
    {
        super.setHorizontalSpacing(horizontalSpacing);
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    public void setNumColumns(int numColumns)
    {
        super.setNumColumns(numColumns);

        this.numColumns = numColumns;
        setAdapterColumns(numColumns);
    }

    @Override
    public void smoothScrollToPositionFromTop(int position, int offset, int duration)
    {
        // The position is converted with the adapter's toListPosition before scrolling, and the
        // cast fails for any other adapter type.
        super.smoothScrollToPositionFromTop(((SubheaderAdapter)getAdapter()).toListPosition(position), offset, duration);
    }

}
