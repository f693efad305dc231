/*
 * RecyclerView that turns mouse wheel events into a nested pre-scroll, with optional listener
 * callbacks before and after, and then runs normal event handling.
 */
package app.share.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.recyclerview.widget.RecyclerView;

public class MouseWheelRecyclerView extends RecyclerView {
    public ScrollListener listener;
    public float scrollFactor;

    public interface ScrollListener {
        void onAfterScroll();

        void onBeforeScroll();
    }

    public MouseWheelRecyclerView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        // Pixels scrolled per wheel unit, read from the system view configuration for this
        // context.
        this.scrollFactor = ViewConfigurationCompat.getScaledVerticalScrollFactor(ViewConfiguration.get(context), context);
    }

    public ScrollListener getListener() {
        return this.listener;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent motionEvent) {
        // Only wheel scroll actions are handled, and none while layout is frozen. All other events
        // go straight to the base class.
        if (!isLayoutFrozen() && motionEvent.getAction() == MotionEvent.ACTION_SCROLL) {
            ScrollListener scrollListener = this.listener;
            if (scrollListener != null) {
                scrollListener.onBeforeScroll();
            }
            startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
            // The wheel value is scaled and negated, so one notch up at factor 64 gives dy -64.
            // Only nested parents take part through the pre-scroll, and the arrays for consumed
            // distance and offset are not requested.
            dispatchNestedPreScroll(0, (int) (motionEvent.getAxisValue(MotionEvent.AXIS_VSCROLL) * (-this.scrollFactor)), null, null, ViewCompat.TYPE_TOUCH);
            stopNestedScroll();
            ScrollListener scrollListener2 = this.listener;
            if (scrollListener2 != null) {
                scrollListener2.onAfterScroll();
            }
        }
        // The event is always passed on to the base class, wheel scroll or not.
        return super.onGenericMotionEvent(motionEvent);
    }

    public void setGenericEventNestedScrollListener(ScrollListener scrollListener) {
        this.listener = scrollListener;
    }
}
