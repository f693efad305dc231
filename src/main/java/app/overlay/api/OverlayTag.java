package app.overlay.api;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import app.core2.BaseApplication;

/**
 * Marker type. The settings holder is cast from it to OverlayManager.
 */
public interface OverlayTag {

    /**
     * True while the device runs a spoken-feedback accessibility service (touch exploration on);
     * the device tagger reports it so that only app opens are tracked then.
     */
    default boolean isAccessibilityMode() {
        AccessibilityManager am = (AccessibilityManager) BaseApplication.get().getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }
}
