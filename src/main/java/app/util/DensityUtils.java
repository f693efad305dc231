package app.util;

import android.content.res.Resources;
import android.util.TypedValue;

/** The one home of DensityUtils: density-independent pixels to pixels on this screen. */
public final class DensityUtils {

    private DensityUtils() {
    }

    /** The pixel size of dp density-independent pixels, rounded to the nearest pixel. */
    public static int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }
}
