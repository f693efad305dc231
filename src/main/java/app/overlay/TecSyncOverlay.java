/*
 * Overlay enabled by a marker file under /system/etc; it reports a free edition and otherwise
 * keeps BaseOverlay's defaults.
 */
package app.overlay;

import java.io.File;

public class TecSyncOverlay extends BaseOverlay {
    @Override
    public boolean isAvailable() {
        return new File("/system/etc/OfficeSuiteTecSync.txt").exists();
    }

    @Override
    public String getOverlayName() {
        return "TecSyncOverlay";
    }

    @Override
    public String getFeatureKey() {
        return "tecsync_free_fc";
    }

    @Override
    public boolean isFreeEdition() {
        return true;
    }
}
