/*
 * Overlay enabled by a marker file under /system/etc; it reports a free edition and otherwise
 * keeps BaseOverlay's defaults.
 */
package app.overlay;

import java.io.File;

public class FujitsuOverlay extends BaseOverlay {
    @Override
    public boolean isAvailable() {
        return new File("/system/etc/OfficeSuiteFujitsu.txt").exists();
    }

    @Override
    public String getOverlayName() {
        return "FujitsuOverlay";
    }

    @Override
    public String getFeatureKey() {
        return "ms_fujitsu_free";
    }

    @Override
    public boolean isFreeEdition() {
        return true;
    }
}
