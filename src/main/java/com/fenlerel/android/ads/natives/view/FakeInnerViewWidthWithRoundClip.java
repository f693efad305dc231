/*
 * Clips the children of a width-unbounded frame to an oval that fits its measured size, then draws
 * a one-pixel anti-aliased oval outline on top in a color taken from the theme. onMeasure rebuilds
 * the oval and rectangle paths and sets up the stroke paint at each measure pass, and dispatchDraw
 * then uses them. Drawing therefore depends on a measure having happened first; before that, the
 * paths are empty.
 */
package com.fenlerel.android.ads.natives.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.filemano.R;

public class FakeInnerViewWidthWithRoundClip extends FakeInnerViewWidth {

    /**
     * Oval clip for the children; rebuilt in onMeasure from bounds.
     */
    public Path clipOvalPath = new Path();
    public Path clipRectPath = new Path();
    /**
     * Measured size of this view as a rectangle from (0,0); the oval and rectangle paths and the
     * outline are all built from it.
     */
    public RectF bounds = new RectF();
    public Paint strokePaint = new Paint();

    public FakeInnerViewWidthWithRoundClip(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(true);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are drawn only inside the oval, so their corners are cut off.
        canvas.clipPath(clipOvalPath);
        super.dispatchDraw(canvas);

        // Canvas clips intersect, so the outline is drawn where the oval clip and the rectangle
        // overlap; no save/restore brackets these clips.
        canvas.clipPath(clipRectPath);
        canvas.drawOval(bounds, strokePaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // Paths are rebuilt from the size this measure pass settles on, which works because
        // dispatchDraw always comes after measure.
        bounds.set(0, 0, w, h);
        this.clipOvalPath.reset();
        this.clipOvalPath.addOval(bounds, Path.Direction.CW);
        this.clipOvalPath.close();
        this.clipRectPath.reset();
        this.clipRectPath.addRect(bounds, Path.Direction.CW);
        this.clipRectPath.close();

        strokePaint.setAntiAlias(true);
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, a theme reference is followed to its final value, and for a color
        // attribute typedValue.data holds the ARGB color.
        this.getContext().getTheme().resolveAttribute(R.attr.native_ad_round_stroke_color, typedValue, true);
        strokePaint.setColor(typedValue.data);
        strokePaint.setStrokeWidth(1);
        strokePaint.setStyle(Paint.Style.STROKE);
    }
}
