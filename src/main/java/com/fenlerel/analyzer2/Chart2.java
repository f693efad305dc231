/*
 * Draws a donut chart on a View. Each slice added through addSlice becomes a ring segment whose
 * angle is its share of the slices' total plus baseValue, laid clockwise from 12 o'clock. A gray
 * arc then covers whatever angle is left. The canvas field holds a value only during onDraw, and
 * strokeWidth, the ring thickness, is set to 5dp once the view is attached.
 */
package com.fenlerel.analyzer2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.fenlerel.filemano.R;

import analyzer.cards.ItemStats;
import app.backup.ThemeHelper;
import app.core2.BaseApplication;

import java.util.ArrayList;

public class Chart2 extends View
{
    /**
     * Holds a value only during onDraw; drawArc and drawSlices must not run outside it.
     */
    public Canvas canvas;
    public Paint paint;
    public Path arcPath;
    public float centerX; //center of chart.
    public float centerY; //center of chart.

    public ArrayList<ItemStats> slices = new ArrayList<>();

    public float strokeWidth; // in pixels

    /**
     * Counts toward the total without drawing a slice, so its share shows as the gray remainder.
     * With baseValue 50 and two slices of 25, each slice spans 90° and about 180° stays gray.
     */
    public long baseValue = 0;

    public Chart2(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
        paint = new Paint();
        arcPath = new Path();
    }

    public void addSlice( long size, int color, boolean enabled)
    {
        // Zero-size slices are never stored.
        if (size == 0)
            return;

        ItemStats slice = new ItemStats(null, size, color, enabled);
        slices.add(slice);
    }

    /**
     * Builds a closed ring segment from the outer arc forward and the inner arc backward. The 270
     * offset moves angle 0 from 3 o'clock to 12 o'clock. It returns the sweep actually drawn, so
     * the caller advances by the clamped value.
     */
    public final float drawArc(float outerRadius, float innerRadius, float startAngle, float sweepAngle, boolean correctSweep)
    {
        if (correctSweep)
        {
            //adjust sweep angles so idle slices will be visible
            if (startAngle > 359f)
                startAngle = 359f;
            if (startAngle < 0f)
                startAngle = 0f;

            // A 2° minimum keeps tiny slices visible, so the sum of the drawn slices can go past
            // 360.
            if (sweepAngle < 2f)
                sweepAngle = 2f;
        }

        arcPath.reset();
        arcPath.arcTo(new RectF(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius), 270 + startAngle, sweepAngle);
        arcPath.arcTo(new RectF(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius), 270 + startAngle + sweepAngle, -sweepAngle);
        arcPath.close();

        canvas.drawPath(arcPath, paint);

        return sweepAngle;
    }

    public final void drawSlices()
    {
        // total value of all slices
        float amount = baseValue;

        for (ItemStats slice : slices)
        {
            amount += slice.size;
        }

        canvas.drawColor(0);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setAlpha(0xFF);
        float angle = 0;

        //center of chart.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        float radius = Math.min(centerX, centerY);

        //radius of the inner circle
        float innerRadius = radius - strokeWidth;

        for (int i = 0; i < slices.size(); i++)
        {
            ItemStats slice = slices.get(i);
            // A slice of size 30 in a total of 120 gets 30 / 120 × 360 = 90°.
            float currentAngle = slice.size / amount * 360f;

            // When enabled is true, count is used as the color. Otherwise mode is taken as a color
            // resource id, resolved once and cached in count, and enabled is set to true so later
            // draws take the first branch.
            if (slice.enabled)
            {
                paint.setColor(slice.count);
            }
            else
            {
                /* resolve the color resource once */
                slice.enabled = true;
                final int color = BaseApplication.get().getResources().getColor(slice.mode);
                paint.setColor(color);
                slice.count = color;
            }

            float drawn = drawArc(radius, innerRadius, angle, currentAngle, true);

            angle += drawn;
        }

        // Kept just under the remaining angle. It is clamped at zero if the 2-degree minimums
        // pushed angle past 360.
        float leftover = Math.max(0f, 360 - angle - 0.0001f);
        if (ThemeHelper.isLightTheme(getContext())){
            paint.setColor(getResources().getColor(R.color.fb_dir_chooser_header_background_gray));
        }else{
            paint.setColor(getResources().getColor(R.color.fc_app_promo_title_light));
        }

        // correctSweep is false so a leftover of 0 stays 0 and is not raised to 2°.
        drawArc(radius, innerRadius, angle, leftover, false);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        strokeWidth = TypedValue
                .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        5,
                        this.getResources().getDisplayMetrics()
                );
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        try
        {
            this.canvas = canvas;
            drawSlices();
        }
        finally
        {
            // Cleared in finally so the View keeps no Canvas once drawing is finished.
            this.canvas = null;
        }
    }
}
