/*
 * Generic overlay whose isAvailable raises a debug assertion and always returns false.
 */
package app.overlay;

import com.fenlerel.android.ui.Debug;

public final class DefaultOverlay extends BaseOverlay {
    @Override
    public boolean isAvailable() {
        Debug.assertFailed();
        return false;
    }

    @Override
    public String getOverlayName() {
        return "DefaultOverlay";
    }

    @Override
    public String getFeatureKey() {
        return "fileman_generic";
    }
}
