/*
 * HiteVision variant detected by its own /system/etc marker, keeping HiteVision's restrictions. On
 * stop it runs the parent's licence reload first, then debug-checks that the version code exceeds
 * 50002.
 */
package app.overlay;

import com.fenlerel.android.ui.Debug;

import com.fenlerel.office.util.DialogUtils;

import java.io.File;

public class CTouchOverlay extends HiteVisionOverlay {
    @Override
    public boolean isAvailable() {
        return new File("/system/etc/FenlerelCTouch.txt").exists();
    }

    @Override
    public void onStop() {
        super.onStop();
        Debug.check(DialogUtils.getVersionCode() > 50002);
    }

    @Override
    public String getOverlayName() {
        return "CTouchOverlay";
    }

    @Override
    public String getFeatureKey() {
        return "fileman_ctouch_premium";
    }
}
