/*
 * Draws an inline drawable in text. The drawable is centred vertically in its line, and it becomes
 * a square the height of the line when it is taller than the line. Both getSize and draw get the
 * drawable through resolveDrawable, which holds it in a weak reference and calls getDrawable again
 * when that reference is missing or cleared. Because draw may shrink the drawable's bounds, later
 * calls to getSize report the narrower width.
 */
package app.share.picker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * Specialized {@link ImageSpan} that caches drawable in a weak reference.
 */

public class CachedImageSpan extends ImageSpan {

    /**
     * Empty until the first call to resolveDrawable, which fills it.
     */
    public WeakReference<Drawable> drawableRef;

    public CachedImageSpan(Drawable d) {
        // ImageSpan stores ALIGN_BOTTOM, but the draw override below works out its own vertical
        // position and does not use it.
        super(d, ALIGN_BOTTOM);
    }

    public final Drawable resolveDrawable() {
        Drawable drawable = null;
        if (drawableRef != null) {
            drawable = drawableRef.get();
        }
        if (drawable == null) {
            drawable = getDrawable();
            drawableRef = new WeakReference<>(drawable);
        }
        return drawable;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,
                     int start, int end, float x, int top, int y, int bottom,
                     @NonNull Paint paint) {
        Drawable drawable = resolveDrawable();

        int lineHeight = bottom - top;
        // Only the intrinsic height is checked, and the new bounds are square whatever the aspect
        // ratio. For example, intrinsic height 60 in a line from top 0 to bottom 40 gives bounds
        // 0,0,40,40.
        if (drawable.getIntrinsicHeight() > lineHeight) {
            drawable.setBounds(0, 0, lineHeight, lineHeight);
        }

        canvas.save();
        // The vertical offset is top plus half the line space left below the drawable's bounds,
        // using integer division. For example, top 0, bottom 40 and bounds bottom 20 give 10.
        canvas.translate(x, top + (lineHeight - drawable.getBounds().bottom) / 2);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = resolveDrawable();
        Rect rect = drawable.getBounds();
        if (fm != null) {
            // The paint's own font metrics are copied, so the image never makes the line taller.
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            fm.ascent = pfm.ascent;
            fm.descent = pfm.descent;
            fm.top = pfm.top;
            fm.bottom = pfm.bottom;
        }
        // The width is the right edge of the current bounds.
        return rect.right;
    }
}
