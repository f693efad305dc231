/*
 * Stores one boolean in its own preference file recording whether the freemium option was chosen.
 * It reads false until it is set.
 */
package com.fenlerel.files.onboarding;

import com.fenlerel.prefs.PreferenceStore;

public final class FreemiumPrefs
{
    /**
     * The value is stored as given, so passing false clears an earlier choice.
     */
    public static void setFreemiumChosen(boolean hasMobiDrive)
    {
        PreferenceStore.getPreferences("com.fenlerel.fileman.freemium_prefs")
                .edit().putBoolean("has_chosen_freemium_option", hasMobiDrive).apply();
    }

    public static boolean isFreemiumChosen()
    {
        return PreferenceStore.getPreferences("com.fenlerel.fileman.freemium_prefs").getBoolean("has_chosen_freemium_option", false);
    }
}
