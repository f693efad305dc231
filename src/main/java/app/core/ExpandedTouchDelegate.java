package app.core;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Forwards touches that start within the given bounds to a delegate view,
 * tolerating movement within the touch slop around those bounds.
 */
public class ExpandedTouchDelegate extends TouchDelegate {
    // bounds of the view, relative to the parent
    public Rect bounds;
    // slop area of the view, which is the accepted margin of error
    public Rect expandedBounds;
    // the view to pass the touch event to
    public View targetView;
    // whether the current touch started inside the bounds
    public boolean touchStarted;

    /**
     * Scaled touch slop in pixels for the delegate's context. expandedBounds is bounds grown by
     * this amount on every side.
     */
    public int touchSlop;

    /**
     * @param bounds bounds of the physical view, relative to the parent
     * @param delegateView the view to pass touch event to
     */
    public ExpandedTouchDelegate(Rect bounds, View delegateView) {
        super(bounds, delegateView);

        this.bounds = bounds;

        touchSlop = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();
        expandedBounds = new Rect(bounds);
        // A negative inset grows the rect: with slop 16, bounds (100,100,200,200) become
        // (84,84,216,216). bounds is kept by reference, while expandedBounds is a copy, so later
        // edits to the passed Rect do not move it.
        expandedBounds.inset(-touchSlop, -touchSlop);
        this.targetView = delegateView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        boolean withinBounds = true; // whether the touch event is within the expanded bounds
        boolean sendToDelegate = false; // whether the delegate will receive the event

        // Only a DOWN inside bounds starts forwarding. MOVE and UP reach the delegate only if that
        // DOWN did, and other actions are never forwarded.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start keeping track of whether the user is still within the expanded bounds
                if (!bounds.contains(x, y)) {
                    touchStarted = false;
                    sendToDelegate = false;
                } else {
                    touchStarted = true;
                    sendToDelegate = true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                sendToDelegate = touchStarted;

                // check if finger is still within expanded bounds
                if (sendToDelegate) {
                    withinBounds = expandedBounds.contains(x, y);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A delegate that received the DOWN still gets the CANCEL, and then the gesture
                // ends.
                sendToDelegate = touchStarted;
                touchStarted = false;
                break;
        }

        if (sendToDelegate) {
            View delegate = targetView;
            // Inside the slop the event is moved to the delegate's center so it lands on the view.
            // Outside, it goes to (-2*slop, -2*slop), e.g. (-32,-32) for slop 16, a point outside
            // the delegate.
            if (withinBounds) {
                // If within the expanded bounds, center to view
                event.setLocation(delegate.getWidth() / 2, delegate.getHeight() / 2);
            } else {
                // Otherwise, use a point outside the view
                float padding = -touchSlop * 2;
                event.setLocation(padding, padding);
            }
            return delegate.dispatchTouchEvent(event);
        } else {
            return false;
        }
    }
}
