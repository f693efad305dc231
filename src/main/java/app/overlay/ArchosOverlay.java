/*
 * Overlay enabled by a marker file under /system/etc; it reports a free edition and otherwise
 * keeps BaseOverlay's defaults.
 */
package app.overlay;

import java.io.File;

public class ArchosOverlay extends BaseOverlay {
    @Override
    public boolean isAvailable() {
        return new File("/system/etc/FenlerelArchos.txt").exists();
    }

    @Override
    public String getOverlayName() {
        return "ArchosOverlay";
    }

    @Override
    public String getFeatureKey() {
        return "fileman_archos_free";
    }

    @Override
    public boolean isFreeEdition() {
        return true;
    }
}
