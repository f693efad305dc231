/*
 * Alcatel overlay that is available when a marker file exists, checked first under /system/etc and
 * then in the app's private files directory. BaseOverlay's type check makes it a free edition.
 */
package app.overlay;

import app.core2.BaseApplication;

import java.io.File;

public class AlcatelOverlay extends BaseOverlay {
    @Override
    public boolean isAvailable() {
        boolean exists = new File("/system/etc/FileCommanderAlcatel.txt").exists();
        if (exists) {
            return exists;
        }
        return new File(BaseApplication.get().getFilesDir(), "FileCommanderAlcatel.txt").exists();
    }

    @Override
    public String getOverlayName() {
        return "AlcatelOverlay";
    }

    @Override
    public String getFeatureKey() {
        return "fileman_alcatel_free";
    }
}
