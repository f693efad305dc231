/*
 * Tracks one touch gesture against the system touch slop. On ACTION_DOWN trackTouch records the
 * raw down position; on ACTION_MOVE (action 2) it compares the raw distance from that point with
 * the slop, and other actions are ignored. verticalMove becomes true when the horizontal distance
 * exceeds the slop and horizontalMove when the vertical distance does, and only then is deltaY set
 * to the previous raw Y minus the current one, positive when the finger moves up. lastX and lastY
 * follow every handled event.
 */
package app.share.picker;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public final class TouchSlopTracker {

    public boolean horizontalMove;
    public int downRawX;
    public int downRawY;
    public int touchSlop;
    public float lastY;
    public float lastX;
    public boolean verticalMove;
    public float deltaY;

    public TouchSlopTracker(Context context) {
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public final boolean exceedsSlop(MotionEvent event, boolean isVertical) {
        return Math.abs((isVertical ? event.getRawY() : event.getRawX()) - (isVertical ? this.downRawY : this.downRawX)) > this.touchSlop;
    }

    public final void trackTouch(MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == 2) {
                this.verticalMove = exceedsSlop(event, false);
                if (this.horizontalMove = exceedsSlop(event, true)) {
                    this.deltaY = this.lastY - event.getRawY();
                } else if (this.verticalMove) {
                    event.getRawX();
                }
                this.lastX = event.getRawX();
                this.lastY = event.getRawY();
                return;
            }
            return;
        }
        this.downRawX = (int) event.getRawX();
        this.downRawY = (int) event.getRawY();
        this.lastX = event.getRawX();
        this.lastY = event.getRawY();
    }
}
