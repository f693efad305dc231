package app.overlay.api;

/**
 * Marker type. The settings holder is cast from it to OverlayManager.
 */
public interface OverlayTag {
}
