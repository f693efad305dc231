/*
 * Fire TV overlay that reports itself unavailable in every case and otherwise keeps BaseOverlay's
 * defaults.
 */
package app.overlay;

public class FireTvOverlay extends BaseOverlay {
    @Override
    public String getOverlayName() {
        return "FireTvOverlay";
    }

    @Override
    public String getFeatureKey() {
        return "fileman_FireTV";
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
