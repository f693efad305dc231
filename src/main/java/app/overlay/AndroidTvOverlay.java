/*
 * Overlay chosen when the device runs in television mode; it sets the app package and promo URLs
 * to null and marks the build free. BaseOverlay also checks for this class to turn off purchase,
 * share, feedback, promo and market links.
 */
package app.overlay;

import app.share.picker.DeviceUtils;

public class AndroidTvOverlay extends BaseOverlay {
    @Override
    public boolean isAvailable() {
        return DeviceUtils.isTelevisionMode();
    }

    @Override
    public String getAppPackage() {
        return null;
    }

    @Override
    public String getOverlayName() {
        return "AndroidTvOverlay";
    }

    @Override
    public String getFeatureKey() {
        return "fileman_AndroidTV";
    }

    @Override
    public boolean isFreeEdition() {
        return true;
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
