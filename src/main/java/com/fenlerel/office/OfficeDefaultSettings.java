/*
 * Keeps one boolean, whether to use the office app by default, in a private SharedPreferences file
 * and caches it in a static instance. load() reads the file, save() updates the cache and the
 * file, and shouldUseOffice() reads only the cache; all three synchronize on the class. A value
 * saved in an earlier run counts only after load() has run.
 */
package com.fenlerel.office;

import android.content.Context;
import android.content.SharedPreferences;

import app.core2.BaseApplication;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.settings.flags.FeatureFlags;

public final class OfficeDefaultSettings
{
    private static final String FILE_NAME = "use_office_by_default";
    private static final String USE_OFFICE_KEY = "should_use_office";

    private static OfficeDefaultSettings instance = new OfficeDefaultSettings();

    private static boolean initialized = false;
    /**
     * Tells a stored user choice apart from the default; without it, load's fallback of true would
     * always be treated as a choice.
     */
    private static boolean hasSavedValue = false;
    private boolean useOffice;

    public synchronized static void load()
    {
        SharedPreferences settings =  BaseApplication.get().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        hasSavedValue = settings.contains(USE_OFFICE_KEY);
        // true is the fallback when the key is absent, but shouldUseOffice ignores it because
        // hasSavedValue is then false.
        instance.useOffice = settings.getBoolean(USE_OFFICE_KEY, true);
        initialized = true;
    }

    public synchronized static void save(boolean useOffice)
    {
        instance.useOffice = useOffice;
        hasSavedValue = true;
        SharedPreferences.Editor editor = BaseApplication.get().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(USE_OFFICE_KEY, useOffice);
        // The edit is written through VersionCompatibilityUtils.applyEditor rather than directly
        // on the editor.
        VersionCompatibilityUtils.getInstance().applyEditor(editor);
    }

    public synchronized static boolean shouldUseOffice()
    {
        // With no saved value, the result comes from the feature flag: true only when
        // getSampleRateDefault() returns exactly 1, so 0 or 2 both give false.
        return hasSavedValue ? instance.useOffice : FeatureFlags.getSampleRateDefault() == 1;
    }
}
