/*
 * Turns scroll deltas into clamped scrollTo calls on a View. Subclasses supply the maximum scroll
 * offsets. onScroll reads the modifier bits and hands the deltas to scrollBy. scrollBy scales each
 * delta by the view size and keeps the result within the range from 0 to the maximum. scrollToEdge
 * jumps straight to 0 or to the maximum on one axis.
 */
package app.scroll.fling;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import app.errors.ErrorUtils;

public abstract class ScrollHelper<V extends View> {

    public int mode = 0;
    public float scrollSpeedX = 0f;
    public float scrollSpeedY = 0f;

    public final void onScroll(@NonNull V view, int modifiers, float distanceX, float distanceY) {
        // Returns without scrolling when the modifiers contain every bit of
        // MotionEvent.TOOL_TYPE_STYLUS.
        if ((modifiers & MotionEvent.TOOL_TYPE_STYLUS)
                == MotionEvent.TOOL_TYPE_STYLUS) {
            return;
        }
        final boolean ctrl = ErrorUtils.isCtrlOn(modifiers);
        final boolean shift = ErrorUtils.isShiftOn(modifiers);
        // Ctrl without shift scrolls nothing. Shift scrolls whether or not ctrl is also held.
        if (!ctrl || shift) {
            final float speed = 14f;
            // swap the axes to scroll horizontally
            if (shift) {
                scrollBy(view, speed, distanceY, distanceX);
            } else {
                scrollBy(view, speed, distanceX, distanceY);
            }
        }
    }

    /**
     * Returns true only if at least one axis actually moved after clamping.
     */
    public boolean scrollBy(@NonNull V view, float speed, float offsetX, float offsetY) {
        int byX = 0;
        int byY = 0;

        final int prevScrollX = view.getScrollX();
        final int prevScrollY = view.getScrollY();

        if (!isNearZero(offsetX)) {
            // The step is the view size divided by speed, times the offset. For example, width
            // 700, speed 14 and offset 0.5 give 50 × 0.5 = 25 px.
            byX = Math.round(view.getWidth() / speed * offsetX);
            // A nonzero offset that rounds to 0 still moves 1 px in its direction, so small wheel
            // deltas are not lost.
            if (byX == 0) {
                if (offsetX < 0f) {
                    byX = -1;
                } else {
                    byX = 1;
                }
            }

            int dx = findMaxScrollX(view);
            // Clamps the target into the range from 0 to the maximum. For example, a scroll of 10
            // with a step of −25 becomes −10, which lands on 0.
            if (byX + prevScrollX < 0) {
                byX = 0 - prevScrollX;
            } else {
                byX = Math.min(byX + prevScrollX, dx) - prevScrollX;
            }
        }
        if (!isNearZero(offsetY)) {
            byY = Math.round(view.getHeight() / speed * offsetY);
            if (byY == 0) {
                if (offsetY < 0f) {
                    byY = -1;
                } else {
                    byY = 1;
                }
            }

            int dy = findMaxScrollY(view);

            if (byY + prevScrollY < 0) {
                byY = 0 - prevScrollY;
            } else {
                byY = Math.min(byY + prevScrollY, dy) - prevScrollY;
            }
        }

        if (byX != 0 || byY != 0) {
            view.scrollTo(prevScrollX + byX, prevScrollY + byY);
            return true;
        }
        return false;
    }

    public boolean scrollToEdge(@NonNull V view, boolean toStart, boolean horizontal) {
        final int prevScrollX = view.getScrollX();
        final int prevScrollY = view.getScrollY();

        if (horizontal) {
            final int to = toStart ? 0 : findMaxScrollX(view);

            // Returns false when the view is already at that edge, without calling scrollTo.
            if (to == prevScrollX)
                return false;

            view.scrollTo(to, prevScrollY);
        } else {
            final int to = toStart ? 0 : findMaxScrollY(view);
            if (to == prevScrollY) {
                return false;
            }
            view.scrollTo(prevScrollX, to);
        }
        return true;
    }

    protected abstract int findMaxScrollX(@NonNull V view);

    protected abstract int findMaxScrollY(@NonNull V view);

    /**
     * Uses the open interval from −0.001 to 0.001.
     */
    public static boolean isNearZero(float n) {
        return (0.000f - 0.001f < n) && (n < 0.000f + 0.001f);
    }
}
