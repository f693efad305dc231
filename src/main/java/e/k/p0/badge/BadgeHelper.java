/*
 * Wraps a drawable with the message-indicator badge when the count is positive, with the badge
 * text hidden and padding removed.
 */
package e.k.p0.badge;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fenlerel.filemano.R;

public class BadgeHelper {
    public static volatile int cachedBadgeCount;

    public static Drawable applyBadge(Context context, int badgeCount, Drawable baseDrawable, String message, boolean hasFabMenu) {
        if (baseDrawable == null)
            return null;

        // A count of 0 or below returns the base drawable itself, so no badge is drawn.
        if (badgeCount <= 0)
            return baseDrawable;

        Drawable result;

        BadgeDrawable bd = new BadgeDrawable(context, R.drawable.messageindicator, baseDrawable, badgeCount, message, hasFabMenu);

        messagecenter.popup.BadgeDrawable layer = bd.getBadgeLayer();
        layer.showText = false;
        // Bounds are recomputed after each change so the layer's size reflects hidden text and
        // zero padding.
        layer.invalidateBounds();
        layer = bd.getBadgeLayer();
        layer.padding = 0;
        layer.invalidateBounds();
        result = bd;

        return result;
    }
}
