/*
 * Keeps whether documents open with the office suite by default, saved under "should_use_office"
 * and cached in a singleton. The static block marks loaded only if that key was ever saved.
 * setUseOffice updates the cache and the preferences together.
 */
package app.about;

import android.content.Context;
import android.content.SharedPreferences;

import app.actions.OverlayManager;
import app.core2.BaseApplication;
import app.overlay.api.OverlayConfig;
import app.tags.TagManager;

public class OfficeDefaultPrefs {
    public boolean useOffice;
    public static boolean loaded;
    public static OfficeDefaultPrefs instance = new OfficeDefaultPrefs();

    static {
        synchronized (OfficeDefaultPrefs.class) {
            SharedPreferences prefs = BaseApplication.get().getSharedPreferences("use_office_by_default", Context.MODE_PRIVATE);
            loaded = prefs.contains("should_use_office");
            // The default true is only a placeholder; while loaded is false, isUseOffice never
            // reads it.
            instance.useOffice = prefs.getBoolean("should_use_office", true);
        }
    }

    public static synchronized void setUseOffice(boolean useOffice) {
        instance.useOffice = useOffice;
        loaded = true;
        SharedPreferences prefs = BaseApplication.get().getSharedPreferences("use_office_by_default", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("should_use_office", useOffice);
        edit.apply();
    }

    public static synchronized boolean isUseOffice() {
        if (loaded) {
            return instance.useOffice;
        } else {
            // Before any choice is saved, the TagManager value wins, with the overlay default as
            // fallback; only the value 1 means true.
            return TagManager.getInt("useOfficeSuiteToOpenDocs", ((OverlayManager) OverlayConfig.settings).getOverlay().getUseOfficeDefault()) == 1;
        }
    }
}
