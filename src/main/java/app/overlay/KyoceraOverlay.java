/*
 * Overlay for any device that DeviceUtils identifies as Kyocera; it nulls the message-registration
 * and reader URLs and marks a free edition. KyoceraFeaturedOverlay uses a narrower test.
 */
package app.overlay;

import app.share.picker.DeviceUtils;

public class KyoceraOverlay extends BaseOverlay {
    @Override
    public boolean isAvailable() {
        return DeviceUtils.isKyoceraDevice();
    }

    @Override
    public String getOverlayName() {
        return "KyoceraOverlay";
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
    public String getFeatureKey() {
        return "fileman_kyocera";
    }

    @Override
    public boolean isFreeEdition() {
        return true;
    }
}
