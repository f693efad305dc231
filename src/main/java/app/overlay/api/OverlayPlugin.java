/*
 * Overlay candidate contract: features are refreshed, then availability checks decide startup.
 */
package app.overlay.api;

public interface OverlayPlugin {
    void refreshFeatures();

    boolean isAvailable();

    boolean isChannelDisabled();

    String getFeatureKey();

    void onStart();

    void onStop();

}
