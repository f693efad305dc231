/*
 * Text view drawn inside a filled rounded box with a soft drop shadow, plus a small triangle
 * pointing up from the middle of its top edge, both in the color set by setArrowBoxColor.
 * onSizeChanged computes the geometry, and onDraw paints it underneath the text.
 */
package com.fenlerel.http_server;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.DensityUtils;

public class ArrowBoxTextView extends AppCompatTextView
{
    public float cornerRadius;
    public RectF bodyRect;
    public Path arrowPath;
    public Paint bodyPaint;
    public Paint arrowPaint;
    public int shadowRadius;
    public int viewWidth;
    public int viewHeight;

    public ArrowBoxTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Both sizes are given in dp, so the shadow and the corners scale with screen density.
        shadowRadius = DensityUtils.dpToPx(4.1f);
        cornerRadius = DensityUtils.dpToPx(3.0f);

        bodyRect = new RectF();
        arrowPaint = new Paint();
        bodyPaint = new Paint();
        // The shadow is offset downward by its own radius, which is why onSizeChanged ends the
        // body shadowRadius above the bottom of the view.
        bodyPaint.setShadowLayer(shadowRadius, 0, shadowRadius, 0x26202020);
        arrowPath = new Path();

        // shadow layers need software rendering
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // The arrow and the body are painted before super.onDraw, so the text ends up on top of
        // them.
        canvas.drawPath(arrowPath, arrowPaint);
        canvas.drawRoundRect(bodyRect, cornerRadius, cornerRadius, bodyPaint);

        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int old_w, int old_h)
    {
        super.onSizeChanged(w, h, old_w, old_h);
        viewWidth = w;
        viewHeight = h;
        // For a 200x100 px view, the body runs from y 15 down to 100 minus shadowRadius. The arrow
        // has its apex at (100,0) and a 17.6 px base from x 91.2 to 108.8 on the body top.
        // viewWidth / 2 is integer division, so an odd width such as 201 centres the arrow at 100.
        float bodyTop = h * 0.15f;
        bodyRect.set(0, bodyTop, w, h - shadowRadius);
        float arrowBaseWidth = viewWidth * 0.088f;

        arrowPath.reset();
        arrowPath.moveTo(viewWidth / 2, 0);
        arrowPath.lineTo(viewWidth / 2 - arrowBaseWidth / 2, bodyTop);
        arrowPath.lineTo(viewWidth / 2 + arrowBaseWidth / 2, bodyTop);
        arrowPath.close();
    }

    public void setArrowBoxColor(int color)
    {
        bodyPaint.setColor(color);
        arrowPaint.setColor(color);
    }
}
