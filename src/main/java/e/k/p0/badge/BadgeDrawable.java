/*
 * Stacks a badge layer over a base drawable as a two-layer LayerDrawable, with the base at index 0
 * and the badge at index 1.
 */
package e.k.p0.badge;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class BadgeDrawable extends LayerDrawable {
    public BadgeDrawable(Context context, int badgeDrawableId, Drawable baseDrawable) {
        // Shortcut with count 0, no message and no FAB menu.
        this(context, badgeDrawableId, baseDrawable, 0, null, false);
    }

    public BadgeDrawable(Context context, int badgeDrawableId, Drawable baseDrawable, int count, String message, boolean hasFabMenu) {
        super(new Drawable[]{baseDrawable,
                new messagecenter.popup.BadgeDrawable(context, badgeDrawableId, count, hasFabMenu)});
    }

    public messagecenter.popup.BadgeDrawable getBadgeLayer() {
        // Index 1 is the badge because the constructor places it second.
        return (messagecenter.popup.BadgeDrawable) getDrawable(1);
    }
}
