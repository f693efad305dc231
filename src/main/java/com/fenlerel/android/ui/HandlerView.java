/*
 * Draws a grab handle, made of a line along the top edge and a rounded bar in the center, and
 * turns drags on it into nested scroll events for a nested-scrolling parent. onTouchEvent passes
 * each event to TouchSlopTracker. Once the tracker sets horizontalMove, moves start a vertical
 * nested scroll, offer deltaY to the parent through dispatchNestedPreScroll, and send the rest
 * through dispatchNestedScroll; up or cancel stops it. nestedScrollActive and scrollOffset are
 * shared with startNestedScroll, which resets both. The bar color follows the view's drawable
 * state.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import app.core.base.ui.ScrollCallbackHost;
import app.share.picker.TouchSlopTracker;

import com.fenlerel.filemano.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class HandlerView extends View implements NestedScrollingChild, ScrollCallbackHost {
    /**
     * Holds the parent link and the enabled flag; every NestedScrollingChild method here delegates
     * to it.
     */
    public final NestedScrollingChildHelper nestedScrollingHelper = new NestedScrollingChildHelper(this);
    public final TouchSlopTracker touchTracker;
    /**
     * True from startNestedScroll until stopNestedScroll or a release clears it, so a gesture
     * starts its nested scroll only once.
     */
    public boolean nestedScrollActive;
    /**
     * Reused on every move; slot 1 receives the y distance the parent used in
     * dispatchNestedPreScroll.
     */
    public final int[] scrollOffset;

    public final RectF handlerRect;
    public final Paint linePaint;
    public final Paint fillPaint;

    public final float handlerHalfHeight;
    public final float handlerHalfWidth;
    public final float innerRadius;

    public final ColorStateList handlerColors;

    public Function1<? super Boolean, Unit> onScrollFinishCallback;

    public HandlerView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
        touchTracker = new TouchSlopTracker(context);
        scrollOffset = new int[2];
        // Halves are stored so onDraw can place the bar at center plus or minus half; a 4px bar on
        // a 24px-high canvas spans y 10 to 14.
        this.handlerHalfHeight = context.getResources().getDimension(R.dimen.mstrt_inner_handler_height) / 2f;
        this.handlerHalfWidth = context.getResources().getDimension(R.dimen.mstrt_inner_handler_width) / 2f;
        this.innerRadius = context.getResources().getDimension(R.dimen.mstrt_handler_view_inner_radius);
        this.handlerRect = new RectF();

        fillPaint = new Paint();
        linePaint = new Paint();
        linePaint.setStrokeWidth(context.getResources().getDimension(R.dimen.mstrt_handler_line_height));
        linePaint.setColor(ContextCompat.getColor(context, R.color.skeleton_gray));

        final Resources.Theme t = context.getTheme();
        final TypedValue out = new TypedValue();
        final int themeAttr = R.attr.handlerViewDrawable;
        final boolean resolved = t.resolveAttribute(themeAttr, out, true);
        ColorStateList css = null;
        // Three-step fallback: a color or color-state-list resource, then a literal color value,
        // then gray, so handlerColors is never null.
        if (resolved && out.resourceId != 0) {
            css = ContextCompat.getColorStateList(context, out.resourceId);
        } else if (resolved && out.type >= TypedValue.TYPE_FIRST_COLOR_INT && out.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            css = ColorStateList.valueOf(out.data);
        }
        if (css == null) {
            css = ColorStateList.valueOf(Color.GRAY);
        }
        handlerColors = css;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setDefaultFocusHighlightEnabled exists only from API 26, hence the version check.
            setDefaultFocusHighlightEnabled(false);
        }
        // Enabled at construction so startNestedScroll can find a parent without extra setup.
        setNestedScrollingEnabled(true);
    }

    public final void setOnScrollFinishCallback(final Function1<? super Boolean, Unit> val) {
        this.onScrollFinishCallback = val;
    }

    @SuppressWarnings("unchecked")
    public final Function1<Boolean, Unit> getOnScrollFinishCallback() {
        // Narrows the stored wildcard type with an unchecked cast, since generic types are erased
        // at runtime.
        return (Function1<Boolean, Unit>) this.onScrollFinishCallback;
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // Picks the color for the current state, such as pressed, or the default if no state
        // matches; invalidate then redraws the bar.
        fillPaint.setColor(handlerColors.getColorForState(getDrawableState(), handlerColors.getDefaultColor()));
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(0.0F, 0.0F, (float) getRight(), 0.0F, linePaint);
        int centerX = canvas.getWidth() / 2;
        int centerY = canvas.getHeight() / 2;
        // With a 200x24 canvas, a half width of 20 and a half height of 2, the bar spans (80,10)
        // to (120,14).
        handlerRect.set((float) centerX - handlerHalfWidth, (float) centerY - handlerHalfHeight, (float) centerX + handlerHalfWidth, (float) centerY + handlerHalfHeight);
        canvas.drawRoundRect(handlerRect, innerRadius, innerRadius, fillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On a release after a nested drag, the pressed state and active flag are reset before the
        // base class and tracker see the event.
        if (event.getAction() == MotionEvent.ACTION_UP && nestedScrollActive) {
            setPressed(false);
            nestedScrollActive = false;
        }
        super.onTouchEvent(event);
        // The tracker updates horizontalMove and deltaY from this event, so it must run before the
        // switch reads them.
        touchTracker.trackTouch(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (touchTracker.horizontalMove) {
                    stopNestedScroll();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchTracker.horizontalMove) {
                    setPressed(true);
                    if (!nestedScrollActive) {
                        // Axis 2 is the vertical axis; nestedScrollActive stays true afterward, so
                        // later moves skip this call.
                        startNestedScroll(2);
                    }

                    // The delta is cut to an int; if deltaY is 12.7 and the parent uses 5 in
                    // pre-scroll, 7 is then sent as consumed dy.
                    int dy1 = (int) touchTracker.deltaY;
                    if (this.dispatchNestedPreScroll(0, dy1, scrollOffset, null)) {
                        dy1 -= scrollOffset[1];
                    }
                    // The rest goes out as consumed distance with nothing reported unconsumed.
                    dispatchNestedScroll(0, dy1, 0, 0, null);
                }
                break;
        }

        // Always returns true so the view keeps receiving the gesture after ACTION_DOWN.
        return true;
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollingHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollingHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollingHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollingHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollingHelper.isNestedScrollingEnabled();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollingHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        // The flag and offsets are reset even if no parent accepts the scroll.
        this.nestedScrollActive = true;
        this.scrollOffset[0] = 0;
        this.scrollOffset[1] = 0;
        return nestedScrollingHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollingHelper.stopNestedScroll();
        this.nestedScrollActive = false;
    }
}
