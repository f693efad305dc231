/*
 * Declares the platform queries and actions a host implements. These cover attaching to and
 * releasing an activity, reading screen, orientation, permission, version and locale details,
 * requesting permissions, and setting a text view's compound drawables. Only getMemoryClass and
 * applyEditor have defaults: the first asks the system ActivityManager, reached through the
 * application object, and the second saves preference edits.
 */
package app.share.picker;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core2.BaseApplication;

public interface PlatformHelper {

    void onAttach(Activity activity);

    void onDestroy();

    int getViewHeight(View view);

    int getOrientation();

    boolean isTablet();

    double getScreenDensity();

    void setSize(int width, int height);

    boolean isViewVisible(View view);

    boolean hasPermission(String permission);

    String getVersionName();

    String getAppName();

    String getLocale();

    int getConfigChangeFlags(Configuration newConfig);

    void requestPermissions(Activity sourceActivity, String[] permissions, int requestCode);

    void setCompoundDrawables(@NonNull TextView view, @Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom);

    /** The app's heap limit in megabytes. */
    default int getMemoryClass() {
        // The cast holds because ACTIVITY_SERVICE always yields an ActivityManager.
        return ((ActivityManager) BaseApplication.get().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    /** Writes the editor's changes in the background. */
    default void applyEditor(@NonNull android.content.SharedPreferences.Editor editor) {
        // Unlike commit, apply returns nothing, so the caller gets no success or failure result.
        editor.apply();
    }
}
