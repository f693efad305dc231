/*
 * Custom view drawing a ring chart. Slices added by addSlice are drawn end to end from angle 0,
 * each taking a share of the sum of all slices plus totalSize. Thin rims in the used-space color
 * trace the rest of the circle. A positive usedSize overlays a segment from 0 with an inward tick,
 * and highlightSize draws a band outside the ring. Dimensions are set in dp when the view is
 * attached. onDraw keeps the canvas in a field only while drawing so drawRingSegment can use it.
 */
package com.fenlerel.libfilemng.fragment.analyze;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.fenlerel.libfilemng.AppResources;

import java.util.ArrayList;

public class Chart extends View
{
    /**
     * Width of the highlight band drawn outside the ring.
     */
    private float gap;

    /**
     * Space between the highlight band and the ring.
     */
    private float margin;

    /**
     * Width of the ring around the graph.
     */
    private float ringWidth;

    /**
     * color is a resource id, resolved in onDraw via getColor.
     */
    private static final class ChartSlice
    {
        public final long size;
        public final String label = null;
        public final int color;

        public ChartSlice(long size, int color)
        {
            this.color = color;
            this.size = size;
        }
    }

    ArrayList<ChartSlice> slices = new ArrayList<ChartSlice>();

    /**
     * usedColor, like highlightColor, is set on the paint directly as a color value, not as a
     * resource id.
     */
    public long usedSize = 0;
    public int usedColor;

    /**
     * Added to the slice sum, so it acts as space beyond the slices. With totalSize 600 and slices
     * of 300 and 100, the sum is 1000: the slices span 108 and 36 degrees and 216 degrees remain.
     */
    public long totalSize = 0;

    /**
     * Radial extension of the used-space marker towards the center.
     */
    private float innerOffset;

    private Paint paint = new Paint();
    private Path path = new Path();
    private Canvas canvas;
    private Rect bounds = new Rect();

    public long highlightSize;
    public int highlightColor;

    public Chart(final Context context)
    {
        this(context, null);
    }

    public Chart(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public Chart(final Context context, final AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    private float centerX;

    private float centerY;

    /**
     * Fills a ring sector by tracing the outer arc forward, the inner arc backward and closing the
     * path. With drawSeparator, start is clamped to 0..359 and extension raised to at least 2
     * degrees so tiny slices stay visible. The return value is the extension actually drawn, so
     * callers that advance by it account for any enlargement.
     */
    private float drawRingSegment(float radius, float innerRadius, float start, float extension, boolean drawSeparator)
    {
        {
            if (drawSeparator)
            {
                if (start > 359)
                    start = 359;
                if (start < 0)
                    start = 0;
                if (extension < 2)
                    extension = 2;
            }
        }

        path.reset();

        path.arcTo(
                new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius),
                start, extension);

        path.arcTo(
                new RectF(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius),
                start + extension, -extension);

        path.close();

        canvas.drawPath(path, paint);

        return extension;
    }

    /**
     * A zero size is ignored, so no minimum-width segment appears for it.
     */
    public final void addSlice(long size, int color)
    {
        if (size == 0)
            return;
        slices.add(new ChartSlice(size, color));
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final int unit = TypedValue.COMPLEX_UNIT_DIP;
        gap = TypedValue.applyDimension(unit, 2, displayMetrics);
        margin = TypedValue.applyDimension(unit, 4, displayMetrics);
        ringWidth = TypedValue.applyDimension(unit, 22, displayMetrics);
        innerOffset = TypedValue.applyDimension(unit, 10, displayMetrics);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        try
        {
            this.canvas = canvas;

            float sum = totalSize;
            for (ChartSlice ci : slices)
                sum += ci.size;

            this.canvas.drawColor(0);

            paint.reset();
            paint.setAntiAlias(true);
            paint.setAlpha(255);

            centerX = getWidth() / 2;
            centerY = getHeight() / 2;
            // The radius leaves room outside the ring for the margin and the highlight band.
            final float outerRadius =
                    (centerX < centerY ? centerX : centerY)
                            - gap - margin;
            final float innerRadius = outerRadius - ringWidth;

            float pos = 0;
            for (int i = 0; i < slices.size(); i++)
            {
                ChartSlice ci = slices.get(i);
                // For example, a 300 slice over a sum of 1000 spans 108 degrees.
                final float ext = ci.size / sum * 360.0f;
                paint.setColor(getResources().getColor(ci.color));
                pos += drawRingSegment(outerRadius, innerRadius, pos, ext, true);
            }


            paint.setColor(getResources().getColor(AppResources.ColorIds.analyzer_chart_used_space));

            // Two 2-pixel rims at the outer and inner edges cover from the last slice to the end
            // of the circle, with the sweep kept just under a full 360.
            drawRingSegment(outerRadius, outerRadius - 2, pos, 360 - pos - .0001f, false);
            drawRingSegment(innerRadius + 2, innerRadius, pos, 360 - pos - .0001f, false);
            if (usedSize > 0)
            {
                paint.setColor(usedColor);
                // The used segment is drawn from 0 over the slices, scaled by the same sum.
                float ext = usedSize / sum * 360f;

                pos = drawRingSegment(outerRadius, innerRadius, 0, ext, true);
                // Because drawSeparator raises the -2 extension to 2, the tick spans from pos - 2
                // to pos and reaches innerOffset past the inner edge.
                drawRingSegment(outerRadius, innerRadius - innerOffset, pos - 2, -2, true);
            }

            if (highlightSize > 0)
            {
                // The highlight band uses the full half-size radius, is gap wide, and gets half a
                // degree extra so a tiny value still shows.
                final float r = (centerX < centerY) ? centerX : centerY;

                final float ext = highlightSize / sum * 360.0f;

                paint.setColor(highlightColor);
                drawRingSegment(r, r - gap, 0, 0.5f + ext, true);
            }
        }
        finally
        {
            // Clears the canvas field even when drawing throws.
            this.canvas = null;
        }
    }
}
