/*
 * Circular progress ring: a faint full circle with an arc drawn over it whose sweep animates
 * toward the value passed to animateProgress. XML attributes give the start angle, full sweep,
 * max, stroke width, animation duration and color. The constructor builds two round-capped stroke
 * paints and one ValueAnimator that is reused for every update. Each animateProgress call cancels
 * any running animation and restarts from the current sweep, so rapid updates continue from where
 * the arc is; each frame stores currentSweep and asks for a redraw, and onDraw uses it.
 */
package com.fenlerel.android.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.fenlerel.filemano.R;

public class CircleProgress extends View {
    public final Paint progressPaint;
    public final Paint backgroundPaint;
    public float startAngle;
    public float sweepAngle;
    public int max;
    public int strokeWidth;

    public ValueAnimator animator;
    /**
     * Sweep currently drawn, in degrees; it starts at 0 and is updated only by the animator.
     */
    public float currentSweep;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgress, 0, 0);

        startAngle = a.getFloat(R.styleable.CircleProgress_cp_startAngle, -90f);
        sweepAngle = a.getFloat(R.styleable.CircleProgress_cp_sweepAngle, 360f);
        max = a.getInteger(R.styleable.CircleProgress_cp_max, 100);
        strokeWidth = a.getDimensionPixelSize(R.styleable.CircleProgress_cp_strokeWidth, 1);
        int duration = a.getInteger(R.styleable.CircleProgress_cp_duration, 100);
        // cyan
        int color = a.getColor(R.styleable.CircleProgress_cp_color, 0xFF00FFFF);
        a.recycle();

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(color);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);


        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Lowers the alpha byte by 0xAA: opaque cyan 0xFF00FFFF becomes 0x5500FFFF, about one
        // third opaque.
        backgroundPaint.setColor(color - 0xAA000000);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setStyle(Paint.Style.STROKE);

        animator = new ValueAnimator();
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
    }

    /**
     * One decelerating interpolator shared by every instance.
     */
    public final static Interpolator interpolator = new DecelerateInterpolator();

    public final void animateProgress(int progress) {
        if (animator.isRunning()) {
            animator.cancel();
        }
        // Float math: sweepAngle 360, max 100, progress 25 gives 3.6 * 25 = 90 degrees.
        animator.setFloatValues(currentSweep, sweepAngle / max * progress);
        // Keeps exactly one update listener on the reused animator.
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentSweep = (float) animation.getAnimatedValue();
                postInvalidateOnAnimation();
            }
        });
        animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 100x80 view with stroke 4 gives side 76, so the ring is drawn in
        // (4,4)-(76,76) and stays square inside the smaller dimension.
        int side = Math.min(this.getWidth(), this.getHeight()) - strokeWidth;
        RectF rectF = new RectF(strokeWidth, strokeWidth, side, side);

        // The background is always a full circle, whatever the start angle and full sweep are.
        canvas.drawArc(rectF, 0, 360, false, backgroundPaint);
        canvas.drawArc(rectF, startAngle, currentSweep, false, progressPaint);
    }

}
