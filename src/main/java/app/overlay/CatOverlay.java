/*
 * Overlay selected by a /system/etc marker file; it is a free edition, and BaseOverlay's type
 * check turns update support off for it.
 */
package app.overlay;

import java.io.File;

public class CatOverlay extends BaseOverlay {
    @Override
    public boolean isAvailable() {
        return new File("/system/etc/OfficeSuiteCAT.txt").exists();
    }

    @Override
    public String getOverlayName() {
        return "CatOverlay";
    }

    @Override
    public String getFeatureKey() {
        return "ms_filecat_free";
    }

    @Override
    public boolean isFreeEdition() {
        return true;
    }
}
