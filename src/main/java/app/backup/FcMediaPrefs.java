/*
 * Reads two things from a private SharedPreferences file the first time the class is used: whether
 * a preference for using this app for media files exists, and its value. shouldUseFcForMediaFiles
 * returns the stored value when one is present and true otherwise. The file is not read again
 * afterwards.
 */
package app.backup;

import android.content.Context;
import android.content.SharedPreferences;

import app.core2.BaseApplication;

public class FcMediaPrefs {
    public static final FcMediaPrefs INSTANCE = new FcMediaPrefs();

    public static boolean hasPreference = false;
    public boolean useFcForMediaFiles;

    static {
        synchronized (FcMediaPrefs.class) {
            SharedPreferences sharedPreferences = BaseApplication.get().getSharedPreferences("use_fc_for_media_files_by_default", Context.MODE_PRIVATE);
            hasPreference = sharedPreferences.contains("should_use_fc_for_media_files");
            // Defaults to true when the key is absent, which gives the same answer as the fallback
            // in shouldUseFcForMediaFiles.
            INSTANCE.useFcForMediaFiles = sharedPreferences.getBoolean("should_use_fc_for_media_files", true);
        }
    }

    public static synchronized boolean shouldUseFcForMediaFiles() {
        if (hasPreference) {
            return INSTANCE.useFcForMediaFiles;
        } else {
            return true;
        }
    }

}
