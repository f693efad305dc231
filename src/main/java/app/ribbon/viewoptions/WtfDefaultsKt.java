/*
 * Accessors for a ListingState that must never be reached: each one throws Debug's assertion error
 * instead of returning a value.
 */
package app.ribbon.viewoptions;

import com.fenlerel.android.ui.Debug;

public final class WtfDefaultsKt {
    public static String wtfString(ListingState state) {
        throw Debug.newAssertionError();
    }

    public static int wtfInt(ListingState state) {
        throw Debug.newAssertionError();
    }

    public static boolean wtfBoolean(ListingState state) {
        throw Debug.newAssertionError();
    }
}
