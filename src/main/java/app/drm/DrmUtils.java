/*
 * Looks up a DRM class by name at runtime and invokes its static validateActivity on the given
 * activity, logging and swallowing any failure. It also tests package names for the "com.android."
 * prefix.
 */
package app.drm;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import app.helpers.AppHelpers;

public final class DrmUtils {
    public static void validateActivity(Activity activity) {
        try {
            Class.forName("com.mobiroo.drm.MobirooDrm").getMethod("validateActivity", Activity.class).invoke(null, activity);
        } catch (Throwable error) {
            Log.e("Mobiroo", AppHelpers.newBuilder("").append(error.getMessage()).toString());
            error.printStackTrace();
        }
    }

    public static boolean isAndroidPackage(@Nullable String packageName) {
        // A null or empty name gives false.
        return !TextUtils.isEmpty(packageName) && packageName.startsWith("com.android.");
    }
}
