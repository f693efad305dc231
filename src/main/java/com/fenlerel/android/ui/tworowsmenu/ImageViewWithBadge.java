/*
 * Image view that can draw a badge drawable in its top-right corner over the normal image, inset
 * by a padding derived from screen density. setPremiumBadge stores the badge and schedules a
 * redraw, and onDraw positions the badge at its intrinsic size on every frame.
 */
package com.fenlerel.android.ui.tworowsmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageViewWithBadge extends AppCompatImageView {
    public Rect drawingRect = new Rect();
    public int badgePadding;
    public Drawable premiumBadge;
    public float density;

    public ImageViewWithBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDensity(context);
    }

    public final void initDensity(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics displayMetrics = new DisplayMetrics();

        Display d = wm.getDefaultDisplay();
        d.getMetrics(displayMetrics);
        density = displayMetrics.density;
        // The cast applies to density before the multiplication, so a density of 2.75 gives 2 * 4
        // = 8 pixels.
        badgePadding = (int) density * 4;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getDrawingRect(drawingRect);
        // draw icon badge
        if (premiumBadge != null) {
            final Drawable badgeDrawable = premiumBadge;
            // Example: with a drawing rect whose right edge is 100, a 24x24 badge and padding 8,
            // the bounds are left 68, top 8, right 92 and bottom 32. getDrawingRect includes the
            // scroll offset.
            badgeDrawable.setBounds(drawingRect.right - badgeDrawable.getIntrinsicWidth() - badgePadding, badgePadding,
                    drawingRect.right - badgePadding, badgeDrawable.getIntrinsicHeight() + badgePadding);
            badgeDrawable.draw(canvas);
        }
    }

    public void setPremiumBadge(Drawable badge) {
        boolean applyPadding;
        // True when exactly one of the old and new badge is null, that is, when a badge appears or
        // disappears.
        applyPadding = (badge == null) ^ (premiumBadge == null);
        if (badge == null) {
            premiumBadge = null;
        } else {
            premiumBadge = badge;
        }
        if (applyPadding) {
            // Re-applies the current padding values unchanged.
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }
        // postInvalidate can be called from any thread.
        postInvalidate();
    }
}
