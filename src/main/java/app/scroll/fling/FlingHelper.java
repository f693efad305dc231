package app.scroll.fling;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.office.ui.ScrollableTextView;

/**
 * Handles flinging.
 */
public abstract class FlingHelper<V extends View> {
	// latest pointer positions by pointer id
	public final SparseArray<Point/*(px)*/> pointers;
	// touch tracking mode
	public boolean tracking = false;
	// whether a fling animation may be running
	public boolean scrolling = false;
	public final Scroller scroller;
	// tracks fling motion while tracking
	public VelocityTracker velocityTracker = null;

	public FlingHelper(@NonNull Context context) {
		pointers = new SparseArray<>();
		scroller = new Scroller(context);
	}

	public abstract int getScrollX2(@NonNull V view);

	public abstract int getScrollY2(@NonNull V view);

	/**
	 * Clamps index between min and max.
	 *
	 * @param n   index
	 * @param min min
	 * @param max max
	 * @return clamped index
	 */
	public static int clamp(int n, int min, int max) {
		return n >= min ? Math.min(n, max) : min;
	}

	/**
	 * Fling view.
	 *
	 * @param view  view
	 * @param event flinging
	 * @return whether velocity exceeds system threshold
	 */
	public final boolean fling(@NonNull V view, @NonNull MotionEvent event) {
		// velocityTracker exists only while tracking; calling this otherwise throws
		// NullPointerException.
		velocityTracker.addMovement(event);
		float max = Float.MAX_VALUE;
		// Units of 1000 give pixels per second; Float.MAX_VALUE leaves the speed uncapped.
		velocityTracker.computeCurrentVelocity(1000 /*(ms/s)*/, max);
		float f;
		float f1;
		{
			// Negated because the scroll offset moves opposite to the finger.
			f = -velocityTracker.getXVelocity();
			f1 = -velocityTracker.getYVelocity();
		}

		Context cxt = view.getContext();
		ViewConfiguration vic = cxt == null ? null : ViewConfiguration.get(cxt);
		// The threshold is at least 50 px/s; the system value is used only when larger.
		int minFling = 50;
		if (vic != null) {
			int i = vic.getScaledMinimumFlingVelocity();
			if (i >= minFling) {
				minFling = i;
			}
		}
		// Each axis below the threshold is zeroed on its own; if both are zero no fling starts and
		// the scrolling state is untouched.
		int fX = Math.round(f);
		if (-minFling < fX && fX < minFling) {
			fX = 0;
		}
		int fY = Math.round(f1);
		if (-minFling < fY && fY < minFling) {
			fY = 0;
		}
		if (fX == 0 && fY == 0) {
			return false;
		}

		int originX = getScrollX2(view);
		int originY = getScrollY2(view);
		setScrolling(true);
		// The fling is unbounded on both axes; limits come only from scrollTo.
		scroller.fling(
				originX,
				originY,
				fX,
				fY,
				Integer.MIN_VALUE,
				Integer.MAX_VALUE,
				Integer.MIN_VALUE,
				Integer.MAX_VALUE);
		view.postInvalidateDelayed(0);
		return true;
	}

	/**
	 * Stores the position of a pointer.
	 *
	 * @param pointerId pointer id
	 * @param x         x
	 * @param y         y
	 */
	public final void setPointer(int pointerId, int x, int y) {
		// The Point is reused per pointer id, so each move allocates nothing.
		Point point = pointers.get(pointerId, null);
		if (point == null) {
			point = new Point(x, y);
			pointers.put(pointerId, point);
		} else {
			point.x = x;
			point.y = y;
		}
	}

	/**
	 * Shifts view origin.
	 *
	 * @param view  view
	 * @param dx    dx
	 * @param dy    dy
	 */
	public void scrollBy(@NonNull V view, int dx, int dy) {
		int x = getScrollX2(view);
		int y = getScrollY2(view);
		int newX = x + dx;
		int newY = y + dy;
		((ScrollableTextView) (View) view).scrollTo(newX, newY);
	}

	/**
	 * Defines scrolling state.
	 *
	 * @param mode scrolling
	 * @return whether state changed
	 */
	public boolean setScrolling(boolean mode) {
		boolean old = scrolling;
		if (old == mode) {
			return false;
		}
		// was scrolling, but no more
		if (old && !scroller.isFinished()) {
			scroller.abortAnimation();
		}
		scrolling = mode;
		return true;
	}

	/**
	 * Defines tracking mode.
	 *
	 * @param mode  tracking
	 * @param event move
	 * @return whether state changed
	 */
	public boolean setTracking(boolean mode, @Nullable MotionEvent event) {
		boolean old = tracking;
		if (old == mode) {
			return false;
		}
		// tracking ends: release the tracker and forget the pointers
		if (old) {
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			pointers.clear();
		} else if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
			if (event != null) {
				velocityTracker.addMovement(event);
			}
		}
		tracking = mode;
		return true;
	}

	/**
	 * Stops animation and tracking.
	 *
	 * @return whether scrolling or tracking has changed
	 */
	public boolean stop() {
		// Both calls always run, so tracking and scrolling are each reset.
		boolean b1 = setTracking(false, null);
		boolean b2 = setScrolling(false);
		return b1 || b2;
	}
}
