/*
 * Holds one mutable static OverlayTag field for other code to use.
 */
package app.drm;

import app.overlay.api.OverlayTag;

public final class DrmState {
    public static OverlayTag handler;
}
