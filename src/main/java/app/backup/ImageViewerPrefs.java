/*
 * Reports whether images open in the image viewer by default. The stored preference is read once,
 * when the class is first used.
 */
package app.backup;

import android.content.Context;
import android.content.SharedPreferences;

import app.core2.BaseApplication;

public class ImageViewerPrefs {
    public boolean useImageViewer;
    public static boolean hasImageViewerSetting;
    public static final ImageViewerPrefs INSTANCE = new ImageViewerPrefs();

    // The preferences are cached at the first touch of the class.
    static {
        synchronized (ImageViewerPrefs.class) {
            Context ctx = BaseApplication.get();
            SharedPreferences prefs = ctx.getSharedPreferences("use_image_viewer_by_default", Context.MODE_PRIVATE);
            hasImageViewerSetting = prefs.contains("should_use_image_viewer");
            INSTANCE.useImageViewer = prefs.getBoolean("should_use_image_viewer", true);
        }
    }

    public synchronized static boolean isUseImageViewer() {
        // Gives true when the key was never stored or is stored as true. Only an explicitly stored
        // false gives false.
        return !hasImageViewerSetting || INSTANCE.useImageViewer;
    }
}
