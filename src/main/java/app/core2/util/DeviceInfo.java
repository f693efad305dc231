package app.core2.util;

import android.content.res.Resources;

/**
 * Facts about the device's screen.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * True where the status bar is taller than the standard 24dp, as on displays with a cutout
     * (notch): full-screen content must leave room at the top.
     */
    public static boolean needsTopInset() {
        Resources r = Resources.getSystem();
        int id = r.getIdentifier("status_bar_height", "dimen", "android");
        if (id == 0)
            return false;
        int height = r.getDimensionPixelSize(id);
        float density = r.getDisplayMetrics().density;
        return height > Math.round(24 * density);
    }
}
