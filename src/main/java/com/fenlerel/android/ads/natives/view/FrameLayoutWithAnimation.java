/*
 * A frame that answers StateListener callbacks by recording whether its top and bottom edges are
 * rounded. When its background is an AdUtils.InsetColorDrawable, it gives those edges 2dp of
 * padding and of drawable inset; with other backgrounds, only the flags change. It also runs an
 * optional callback, set through setAttachedToWindowRunnable, each time it is attached to a
 * window.
 */
package com.fenlerel.android.ads.natives.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads.AdUtils;
import app.util.DensityUtils;
import app.anon.StateListener;

public class FrameLayoutWithAnimation extends FrameLayout implements StateListener {

    /**
     * Runs on every attach, not once; null means nothing is run.
     */
    public Runnable attachedToWindowRunnable = null;
    public boolean roundTop = true;
    public boolean roundBottom = true;

    public FrameLayoutWithAnimation(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onStateChanged(boolean top, boolean bottom) {
        this.roundTop = top;
        this.roundBottom = bottom;
        Drawable back = this.getBackground();
        if (back instanceof AdUtils.InsetColorDrawable) {
            // 2dp becomes pixels for the screen density, e.g. 4px at density 2.
            int pad = DensityUtils.dpToPx(2);
            // Padding and drawable insets take the same values, so the content lines up with the
            // inset color; an edge flagged false gets 0 on both.
            this.setPadding(0, roundTop ? pad : 0 , 0, roundBottom ? pad : 0);
            ((AdUtils.InsetColorDrawable)back).setInsets(
                    roundTop ? pad : 0,
                    roundBottom ? pad : 0);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Called after super, so the view is already attached when the callback runs.
        if (this.attachedToWindowRunnable != null) {
            this.attachedToWindowRunnable.run();
        }
    }

    public void setAttachedToWindowRunnable(Runnable runnable) {
        this.attachedToWindowRunnable = runnable;
    }
}
