/*
 * Times an animation in nanoseconds and keeps it going by reposting frameTick on the view about
 * every 17 ms. Each tick invalidates the view so its drawing code can query getProgress. start
 * converts its millisecond arguments and resets the timing. stop jumps to the end. getProgress
 * works out the current fraction from live time without advancing elapsed, and returns NaN once
 * the animation is not running.
 */
package app.scroll.fling;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

public abstract class FrameAnimator<V extends View> {
    @Nullable
    public abstract V getView();

    public boolean reverse = false;
    public boolean running = false;
    public long startDelay = 0;
    /**
     * In nanoseconds, this total includes startDelay.
     */
    public long duration = 0;
    public long elapsed = 0;
    public long lastFrameTime = 0;

    // frames are scheduled every 17 ms (about 60 fps)
    public final Runnable frameTick = new Runnable() {
        @UiThread
        @Override
        public final void run() {
            final V v = getView();
            if (v == null)
                return;
            long now;
            if (running) {
                now = System.nanoTime();
                final long delta = now - lastFrameTime;
                if (delta > 0L) {
                    elapsed += delta;
                    final long duration = FrameAnimator.this.duration;
                    if (elapsed < duration) {
                        final long deltaMs = delta / 1000000L;
                        // Realigns frames to the 17 ms grid. For example, a 20 ms gap gives 20 %
                        // 17 = 3, so the next tick comes after 14 ms.
                        final long adjust17 = 17L - (deltaMs % 17L);
                        lastFrameTime = now;
                        v.postDelayed(this, adjust17);
                    } else {
                        running = false;
                        elapsed = duration;
                    }
                } else {
                    // If the clock has not advanced, the tick only resets the reference time and
                    // retries after a full 17 ms.
                    lastFrameTime = now;
                    v.postDelayed(this, 17L);
                }
            }
            // This also runs on the tick that ends the animation or after running was cleared, so
            // the final frame gets drawn whenever elapsed has passed startDelay.
            if (elapsed > startDelay)
                v.postInvalidate();
        }
    };

    /**
     * Returns false only when there is no view. Otherwise it returns true, even if nothing was
     * running.
     */
    public boolean stop() {
        final V v = getView();
        if (v == null)
            return false;
        if (running) {
            running = false;
            elapsed = duration;
            v.removeCallbacks(frameTick);
            v.postInvalidate();
        }
        return true;
    }

    public float getProgress() {
        long now;
        if (running) {
            now = System.nanoTime();
            final long delta = now - lastFrameTime;
            if (delta > 0L) {
                final long current = elapsed + delta;
                final long duration = FrameAnimator.this.duration;
                // Example: start(false, 100, 200) gives startDelay 100 ms and duration 300 ms in
                // ns. At 200 ms, 100/200 = 0.5, so the method returns 0.5. Before 100 ms it
                // returns 1.
                if (current < duration) {
                    final long scaledElapsed = current - startDelay;
                    if (scaledElapsed > 0L) {
                        long scaledDuration = duration - startDelay;
                        final float progress = (float) scaledElapsed / scaledDuration;

                        // With reverse false the value falls from 1 to 0. With reverse true it
                        // rises from 0 to 1.
                        return reverse ? progress : 1f - progress;
                    } else {
                        return reverse ? 0f : 1f;
                    }
                } else {
                    // Reaching the end here stops the animation, so later ticks no longer repost.
                    running = false;
                    elapsed = duration;
                }
            } else {
                lastFrameTime = now;
            }
        }
        return Float.NaN;
    }

    public boolean start(final boolean reverse,
                               final long startDelay, final long duration) {

        if (startDelay < 0L)
            return false;

        if (duration < 0L)
            return false;

        final V v = getView();
        if (v == null)
            return false;

        this.reverse = reverse;
        this.startDelay = startDelay * 1000000L;
        this.duration = this.startDelay + (duration * 1000000L);
        elapsed = 0L;
        lastFrameTime = System.nanoTime();

        // If the animation is already running, only the timing is reset and the existing tick
        // chain continues. The first post uses the millisecond parameter, not the converted field,
        // so the first tick comes after the delay plus one frame.
        if (!running) {
            running = true;
            v.removeCallbacks(frameTick);
            v.postDelayed(frameTick, startDelay + 17L);
        }

        v.postInvalidate();
        return true;
    }

}
