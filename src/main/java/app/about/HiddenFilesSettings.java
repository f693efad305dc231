package app.about;

import android.content.Context;
import android.content.SharedPreferences;

import app.core2.BaseApplication;
import app.overlay.api.OverlayConfig;

/**
 * All access is synchronized on the class. The static block loads the stored flag on first use.
 */
public class HiddenFilesSettings {
    public static HiddenFilesSettings instance = new HiddenFilesSettings();
    public boolean enabled = false;

    static {
        loadSettings();
    }

    public static synchronized void loadSettings() {
        SharedPreferences p = BaseApplication.get().getSharedPreferences("show_hidden_files", Context.MODE_PRIVATE);
        instance.enabled = p.getBoolean("is_enabled", false);
    }

    public static synchronized boolean isShowHiddenEnabled() {
        // The stored flag applies only while OverlayConfig.isUpgradeAvailable() is true, and it
        // stays stored otherwise.
        return instance.enabled && OverlayConfig.isUpgradeAvailable();
    }

    public static synchronized void setShowHiddenEnabled(boolean enable) {
        // Memory is updated before the asynchronous apply(), so reads see the new value at once.
        instance.enabled = enable;
        SharedPreferences.Editor p = BaseApplication.get().getSharedPreferences("show_hidden_files", Context.MODE_PRIVATE).edit();
        p.putBoolean("is_enabled", enable);
        p.apply();
    }
}
