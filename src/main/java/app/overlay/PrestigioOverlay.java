/*
 * Overlay detected by a /system/etc marker. It is a free edition with zero default days instead of
 * one, and BaseOverlay's type check makes isNotQuickAccess false for it.
 */
package app.overlay;

import java.io.File;

public class PrestigioOverlay extends BaseOverlay {
    @Override
    public int getDefaultDays() {
        return 0;
    }

    @Override
    public boolean isAvailable() {
        return new File("/system/etc/OfficeSuitePR.txt").exists();
    }

    @Override
    public String getOverlayName() {
        return "PrestigioOverlay";
    }

    @Override
    public String getFeatureKey() {
        return "fileman_prestigio_free";
    }

    @Override
    public boolean isFreeEdition() {
        return true;
    }
}
