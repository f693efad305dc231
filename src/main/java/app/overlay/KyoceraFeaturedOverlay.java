/*
 * Overlay for featured Kyocera devices: it takes no purchases, updates or market links, reports
 * not licensed, nulls the promo URLs and uses a market URL without referrer. BaseOverlay's
 * instanceof checks also drop ads and subscriptions for it and turn on activation tracking and
 * isKyoceraFeatured.
 */
package app.overlay;

import android.os.Build;
import android.os.Environment;

import com.fenlerel.android.ui.VersionCompatibilityUtils;

import app.share.picker.DeviceUtils;

import java.io.File;

public class KyoceraFeaturedOverlay extends BaseOverlay {
    @Override
    public boolean isAvailable() {
        try {
            // A marker file in the external storage root enables the overlay on any device, before
            // the model check runs.
            if (new File(Environment.getExternalStorageDirectory(), "Kyocera_1a2b3c4d009w12.txt").exists()) {
                return true;
            }
            String str = Build.MODEL;
            // Otherwise the device must pass the Kyocera check and its model must match an
            // overlayDeviceModels entry, ignoring case. For example, a Kyocera whose model is not
            // in the list returns false.
            if (DeviceUtils.isKyoceraDevice()) {
                String[] strArr = VersionCompatibilityUtils.overlayDeviceModels;
                for (String model : strArr) {
                    if (model.equalsIgnoreCase(str)) {
                        return true;
                    }
                }
            }
        } catch (Throwable unused) {
        }
        return false;
    }

    @Override
    public boolean supportsPurchase() {
        return false;
    }

    @Override
    public boolean supportsUpdates() {
        return false;
    }

    @Override
    public String getMarketUrl() {
        return "market://details?id=com.fenlerel.fileman";
    }

    @Override
    public String getOverlayName() {
        return "KyoceraFCFeaturedDeviceOverlay";
    }

    @Override
    public boolean hasMarketLink() {
        return false;
    }

    @Override
    public String getFeatureKey() {
        return "fileman_kyocera_featured";
    }

    @Override
    public boolean isFreeEdition() {
        return true;
    }

    @Override
    public boolean isLicensed() {
        return false;
    }

    @Override
    public String getMsgsRegUrl() {
        return null;
    }

    @Override
    public String getUbReaderUrl() {
        return null;
    }

    @Override
    public String getAquaMailUrl() {
        return null;
    }
}
