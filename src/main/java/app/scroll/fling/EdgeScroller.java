package app.scroll.fling;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.office.ui.ScrollableTextView;

/**
 * Edge scrolling for {@link ScrollableTextView}.
 *
 * @param <V> View
 */
public abstract class EdgeScroller<V extends View> {
	@NonNull
	public final FrameAnimator<V> animator;
	@NonNull
	public final DeviceInputMonitor.ModeListener modeListener;
	// reposts itself every 100 ms while a scroll mode is set
	@NonNull
	public final ScrollRunnable scrollRunnable;
	// pen
	@NonNull
	public final Paint paint;
	@NonNull
	public final DeviceInputMonitor flinger;

	public float scale = 1f;
	/**
	 * edgeSize, maxOffset and maxThumb are in dp; moveView multiplies them by the display density
	 * before use.
	 */
	public float edgeSize = 15 /*(dp)*/;
	public float maxOffset = 30 /*(dp)*/;
	public float minThumb = 6;
	public float thickThumb = 12;
	public float maxThumb = 25 /*(dp)*/;
	public float lineOffset = 15;
	public float pad = 15;

	public int colorLight = 0x2E7F7F7F;
	public int colorDark = 0xC6808080;
	public int colorTrack = 0xD0808080;
	public int colorThumb = 0x3C808080;

	// delay before fading out
	public long fadeDelay = 1500 /*(ms)*/;
	// duration of fading
	public long fadeDuration = 200 /*(ms)*/;

	// edge scroll mode
	// 0 - none
	// 1 - vertical
	// 2 - horizontal
	public int mode = 0;
	/**
	 * When true the thumb is always maxThumb long; when false moveView sizes it to the visible
	 * share of the content, with maxThumb as the minimum.
	 */
	public boolean fixedThumb = true;

	// subtracted from the computed thumb position
	public float baseOffset = 0;
	public float pendingX = Float.NaN;
	public float pendingY = Float.NaN;
	public float startX = Float.NaN;
	public float startY = Float.NaN;
	public boolean visible = true;

	// thumb offset along the axis
	public int offsetX = 0;
	public int offsetY = 0;

	public EdgeScroller() {
		animator = new FrameAnimator<V>() {
			@Nullable
			@Override
			public V getView() {
				// This cast only holds for subclasses of ScrollableTextView.TextEdgeScroller; any
				// other subclass throws ClassCastException here.
				return (V) ((ScrollableTextView.TextEdgeScroller) EdgeScroller.this).getTextView();
			}
		};
		modeListener = new DeviceInputMonitor.ModeListener() {
			@Override
			public void onModeChanged(boolean pointing) {
				// While an edge scroll mode is set, pointing changes leave the animator alone, so
				// the bar is neither shown nor faded mid-drag.
				if (mode != 0) {
					return;
				}
				// A non-NaN progress is taken as an animation already under way: pointing stops
				// it, otherwise it keeps running.
				float p = animator.getProgress();
				if (!Float.isNaN(p)) {
					if (pointing) {
						animator.stop();
					}
				} else if (pointing) {
					// Pointing starts at once; leaving pointing waits fadeDelay before the
					// fadeDuration animation.
					animator.start(true, 0, fadeDuration);
				} else {
					animator.start(false, fadeDelay, fadeDuration);
				}
			}
		};
		scrollRunnable = new ScrollRunnable();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		flinger = new DeviceInputMonitor();

		// With round caps each drawn segment extends by half the stroke width past both end
		// points.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	/**
	 * Track length for vertical scrolling.
	 *
	 * @return height
	 */
	public abstract int getViewHeight(@NonNull V view);

	/**
	 * Current horizontal scroll position.
	 *
	 * @return position
	 */
	public abstract int getScrollPositionX(@NonNull V view);

	/**
	 * Horizontal scroll range.
	 *
	 * @return range
	 */
	public abstract int getScrollRangeX(@NonNull V view);

	/**
	 * Current vertical scroll position.
	 *
	 * @return position
	 */
	public abstract int getScrollPositionY(@NonNull V view);

	/**
	 * Vertical scroll range.
	 *
	 * @return range
	 */
	public abstract int getScrollRangeY(@NonNull V view);

	/**
	 * Track length for horizontal scrolling.
	 *
	 * @return width
	 */
	public abstract int getViewWidth(@NonNull V view);

	public class ScrollRunnable implements Runnable {
		// latest pointer position
		public float lastX = 0;
		public float lastY = 0;

		@SuppressWarnings("UnusedReturnValue")
		public final boolean postNext(@NonNull V view) {
			if (mode != 0) {
				// Returns false and ends the repetition once mode is back to 0, so clearing mode
				// stops the loop after at most one more step.
				return view.postDelayed(this, 100 /*(ms)*/);
			}
			return false;
		}

		/**
		 * Scrolls view periodically;
		 *
		 * @see EdgeScroller#scrollRunnable
		 */
		@Override
		public void run() {
			V view = (V) ((ScrollableTextView.TextEdgeScroller) EdgeScroller.this).getTextView();
			// A missing view ends the loop without reposting.
			if (view == null) {
				return;
			}
			moveView(EdgeScroller.this, view, lastX, lastY);
			postNext(view);
		}
	}

	/**
	 * Whether a value lies within a range.
	 *
	 * @param value value
	 * @param min   min
	 * @param max   max
	 * @return whether in range
	 */
	public static boolean inRange(float value, float min, float max) {
		return min <= value && value <= max;
	}

	/**
	 * Scales position by size.
	 *
	 * @param seem position
	 * @param drag axis location
	 * @param body total
	 * @return scaled
	 */
	public static float scaleRatio(float seem, int drag, int body) {
		// A scroll range below 1 gives 0, avoiding a division by zero. Example: seem 860, drag
		// 1500, body 3000 gives 430.
		if (body < 1) {
			return 0;
		}
		return seem * drag / body;
	}

	/**
	 * Track length left after the insets.
	 *
	 * @param totalZoomed length
	 * @param offsetZoom  start
	 * @param offsetZoom1 start inset
	 * @param thumbZoom   end inset
	 * @return track length
	 */
	public static float computeEdge(int totalZoomed, int offsetZoom, float offsetZoom1, float thumbZoom) {
		// Example: 1000 - 0 - 30 - 60 = 910.
		return totalZoomed - offsetZoom - offsetZoom1 - thumbZoom;
	}

	/**
	 * Thumb length proportional to the visible part, at least the given length.
	 *
	 * @param totalZoomed length
	 * @param offsetZoom  start
	 * @param offsetZoom1 scroll range
	 * @param seem        track length
	 * @param thumbZoom   minimal thumb length
	 * @return thumb length
	 */
	public static float computeOverscroll(int totalZoomed, int offsetZoom, int offsetZoom1, float seem, float thumbZoom) {
		// With no extent left the minimum length is returned.
		if (totalZoomed <= offsetZoom) {
			return thumbZoom;
		}
		int extentZoomed = totalZoomed - offsetZoom;
		// Example: seem 910, extent 1000, range 3000 gives 227.5; anything under thumbZoom becomes
		// thumbZoom.
		float o = seem * extentZoomed / (extentZoomed + offsetZoom1);
		return o < thumbZoom ? thumbZoom : o;
	}

	/**
	 * Computes thumb position for a pointer position.
	 *
	 * @param delta       pointer position
	 * @param start       track start
	 * @param thumbOffset thumb offset
	 * @param max         max thumb position
	 * @return thumb position
	 */
	public final float computeDelta(float delta, float start, float thumbOffset, float max) {
		// Below 0 gives 0; otherwise the result is capped at max.
		float o = delta - start + thumbOffset - baseOffset;
		return o < 0 ? 0 : Math.min(o, max);
	}

	/**
	 * Converts a thumb position to a scroll position.
	 *
	 * @param offsetZoom  scroll range
	 * @param seem        thumb position
	 * @param offsetZoom1 track length
	 * @return scroll position
	 */
	public static int toScrollOffset(int offsetZoom, float seem, float offsetZoom1) {
		if (offsetZoom < 1) {
			return 0;
		}
		// Example: range 3000, thumb position 430, track 860 gives 1500; the cast truncates toward
		// zero.
		return (int) (offsetZoom * seem / offsetZoom1);
	}

	/**
	 * Scrolls the view.
	 *
	 * @param self    scroller
	 * @param view    view
	 * @param offsetX pointer position
	 * @param offsetY pointer position
	 * @return whether a scroll mode is set
	 */
	public static boolean moveView(EdgeScroller self, View view, float offsetX, float offsetY) {
		int scrollRangeX = self.getScrollRangeX(view);
		int scrollRangeY = self.getScrollRangeY(view);
		int scrollX = self.getScrollPositionX(view);
		// current scroll positions
		int offsetZoom = clampIndex(scrollX, 0, scrollRangeX);
		int offsetZoom1 = clampIndex(self.getScrollPositionY(view), 0, scrollRangeY);
		// Density falls back to 1, so on a bare view dp values count as pixels.
		float scale2 = getDensity(view);
		float circle = self.edgeSize * scale2;
		float offset = self.maxOffset * scale2;
		float thumb = self.maxThumb * scale2;
		switch (self.mode) {
			case 1: {
				int viewHeight = self.getViewHeight(view);
				ScrollableTextView view2 = (ScrollableTextView) view;
				float offset2 = 0 + circle;
				// Example at density 2 and height 1000: circle 30, offset 60, pan 910; with a
				// fixed thumb of 50, max is 860.
				float pan = computeEdge(viewHeight, 0, circle, offset);
				if (!self.fixedThumb) {
					thumb = computeOverscroll(viewHeight, 0, scrollRangeY, pan, thumb);
				}
				float max = pan - thumb;
				// With a factor of 0 this is max raised to at least 0, so a view shorter than the
				// insets gives an empty track.
				float seem = clampMax(scrollRangeY, 0, max);
				float view0 = scaleRatio(seem, offsetZoom1, scrollRangeY);
				float delta = offsetY;
				int lastValue = self.offsetY;
				// The stored offset is updated before computeDelta reads it, so both use the same
				// value.
				int newValue = clampOffset(lastValue, view0, seem, max, thumb);
				self.offsetY = newValue;
				float computed = self.computeDelta(delta, offset2, newValue, seem);
				int scroll = toScrollOffset(scrollRangeY, computed, seem);
				// scrollTo runs only when the target differs, and keeps the other axis at its
				// clamped current position.
				if (scroll != offsetZoom1) {
					view2.scrollTo(offsetZoom, scroll);
				}
				// Returns true for any set mode, even when nothing scrolled.
				return true;
			}
			case 2: {
				int viewWidth = self.getViewWidth(view);
				ScrollableTextView view2 = (ScrollableTextView) view;
				float offset2 = 0 + circle;
				float pan = computeEdge(viewWidth, 0, circle, offset);
				if (!self.fixedThumb) {
					thumb = computeOverscroll(viewWidth, 0, scrollRangeX, pan, thumb);
				}
				float max = pan - thumb;
				float seem = clampMax(scrollRangeX, 0, max);
				float view0 = scaleRatio(seem, offsetZoom, scrollRangeX);
				float delta = offsetX;
				int lastValue = self.offsetX;
				int newValue = clampOffset(lastValue, view0, seem, max, thumb);
				self.offsetX = newValue;
				float computed = self.computeDelta(delta, offset2, newValue, seem);
				int scroll = toScrollOffset(scrollRangeX, computed, seem);
				if (scroll != offsetZoom) {
					view2.scrollTo(scroll, offsetZoom1);
				}
				return true;
			}
			default:
				return false;
		}
	}

	/**
	 * Values below i give i; others are capped at totalExtent, which wins even if it is below i.
	 */
	public static int clampIndex(int offsetZoom1, int i, int totalExtent) {
		return offsetZoom1 >= i ? Math.min(offsetZoom1, totalExtent) : i;
	}

	/**
	 * Larger of a scaled length and a minimum.
	 *
	 * @param max length
	 * @param i   factor
	 * @param min min length
	 * @return sanitised extent
	 */
	public static float clampMax(int max, float i, float min) {
		return Math.max(max * i, min);
	}

	/**
	 * Shifts the thumb offset so that the position and its extent stay inside the window, within the track.
	 *
	 * @param offZoom    old thumb offset
	 * @param offset     position
	 * @param offset1    track length
	 * @param maxExtent  window length
	 * @param viewExtent thumb extent
	 * @return new thumb offset
	 */
	public static int clampOffset(int offZoom, float offset, float offset1, float maxExtent, float viewExtent) {
		float start = offZoom;
		float delta = offset - start;
		float end = delta + viewExtent;
		// Below viewExtent past start, the offset moves to offset - viewExtent; past maxExtent at
		// the end, it moves by the overflow; otherwise it stays.
		float nextOffset = start + (delta < viewExtent ? delta - viewExtent : end > maxExtent ? end - maxExtent : 0);
		// Negative results become 0, the rest are capped at offset1 - maxExtent, and the cast
		// truncates.
		return (int) (nextOffset < 0 ? 0 : Math.min(nextOffset, offset1 - maxExtent));
	}

	/**
	 * Converts to pixels.
	 * <p>
	 * May vary on devices.
	 *
	 * @param view view
	 * @return ratio
	 */
	public static float getDensity(@NonNull View view) {
		Resources res = view.getResources();
		if (res == null) {
			return 1;
		}
		DisplayMetrics met = res.getDisplayMetrics();
		if (met == null) {
			return 1;
		}
		float f = met.density;
		// A non-finite density is replaced by 1 so scaled lengths stay finite.
		if (Float.isNaN(f) || Float.isInfinite(f)) {
			f = 1;
		}
		return f;
	}

	/**
	 * Draws the scrollbar.
	 *
	 * @param canvas      canvas
	 * @param lineColor   line color
	 * @param thumbColor  thumb color
	 * @param shadowColor shadow color, transparent for none
	 * @param lineWidth   line width, negative for none
	 * @param thumbWidth  thumb width
	 * @param shadowWidth shadow width
	 * @param lineX1      line start x
	 * @param lineY1      line start y
	 * @param lineX2      line end x
	 * @param lineY2      line end y
	 * @param thumbX1     thumb start x
	 * @param thumbY1     thumb start y
	 * @param thumbX2     thumb end x
	 * @param thumbY2     thumb end y
	 */
	public final void drawScrollbar(@NonNull Canvas canvas, int lineColor, int thumbColor, int shadowColor, float lineWidth, float thumbWidth, float shadowWidth, float lineX1, float lineY1, float lineX2, float lineY2, float thumbX1, float thumbY1, float thumbX2, float thumbY2) {
		// A negative width skips the track line; 0 still draws a hairline.
		if (lineWidth >= 0) {
			paint.setColor(lineColor);
			paint.setStrokeWidth(lineWidth);
			canvas.drawLine(
					lineX1,
					lineY1,
					lineX2,
					lineY2,
					paint);
		}
		// The shadow follows the thumb segment and is drawn first, so the thumb covers it and only
		// width beyond thumbWidth shows.
		if (shadowColor != Color.TRANSPARENT) {
			paint.setColor(shadowColor);
			paint.setStrokeWidth(shadowWidth);
			canvas.drawLine(
					thumbX1,
					thumbY1,
					thumbX2,
					thumbY2,
					paint);
		}
		paint.setColor(thumbColor);
		paint.setStrokeWidth(thumbWidth);
		canvas.drawLine(
				thumbX1,
				thumbY1,
				thumbX2,
				thumbY2,
				paint);
	}

	public float offsetFromLine(float scale, int viewExtent) {
		// Example: viewExtent 1080, lineOffset 15, scale 2 gives 1050.
		return viewExtent - lineOffset * scale;
	}
}
