package app.base.media.images.remote;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Shows a placeholder until an image loaded later is set in its place (remote promo and ad
 * icons).
 */
public class PlaceholderDrawable extends LayerDrawable {

    public PlaceholderDrawable(Drawable placeholder) {
        super(new Drawable[]{placeholder});
        setId(0, android.R.id.content);
    }

    /** Replaces what is shown with drawable, at this drawable's bounds. */
    public void setDrawable(Drawable drawable) {
        drawable.setBounds(getBounds());
        setDrawableByLayerId(android.R.id.content, drawable);
        invalidateSelf();
    }
}
