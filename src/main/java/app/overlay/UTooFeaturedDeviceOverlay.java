/*
 * Overlay for UToo featured devices, marked as a free edition and detected either by a marker file
 * or by device model.
 */
package app.overlay;

import android.os.Build;
import android.os.Environment;

import com.fenlerel.android.ui.VersionCompatibilityUtils;

import java.io.File;

public class UTooFeaturedDeviceOverlay extends BaseOverlay {
    @Override
    public boolean isAvailable() {
        try {
            // A marker file in the external storage root enables it on any device.
            if (new File(Environment.getExternalStorageDirectory(), "Utoo_1a2b3c4d009w12.txt").exists()) {
                return true;
            }
            String str = Build.MODEL;
            // Otherwise Build.MODEL is compared, ignoring case, against each tablet model in the
            // list. Unlike the Kyocera check, no vendor test comes first, and any throwable means
            // unavailable.
            for (int i = 0; i < VersionCompatibilityUtils.tabletDeviceModels.length; i++) {
                if (VersionCompatibilityUtils.tabletDeviceModels[i].equalsIgnoreCase(str)) {
                    return true;
                }
            }
        } catch (Throwable unused) {
        }
        return false;
    }

    @Override
    public String getOverlayName() {
        return "UTooFeaturedDeviceOverlay";
    }

    @Override
    public String getFeatureKey() {
        return "ms_utoo_free";
    }

    @Override
    public boolean isFreeEdition() {
        return true;
    }
}
