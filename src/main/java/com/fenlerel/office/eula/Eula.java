/*
 * Reads and writes the EULA flags in the com.fenlerel.office.EULAconfirmed preferences and starts
 * analytics on acceptance. shouldShowEula and isAccepted depend on the I_agree flag.
 * isEulaRequired depends on the EulaShown flag plus a platform skip check, and markEulaShown sets
 * that flag. acceptEula records agreement and its time before initializing analytics and, for one
 * version code, reloading the license.
 */
package com.fenlerel.office.eula;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.connect.client.connect.ConnectConfig;
import com.fenlerel.connect.client.push2.TopicSubscriber;
import com.fenlerel.prefs.PreferenceStore;
import com.fenlerel.settings.flags.FeatureFlags;
import com.fenlerel.office.analytics.Event;
import com.fenlerel.office.analytics.FirebaseTracker;
import com.fenlerel.office.googleAnaliticsTracker.AnalyticsTracker;
import com.fenlerel.office.monetization.CounterPrefs;
import com.fenlerel.registration2.LicenseManager;

import java.util.Date;

/**
 * EULA state lives in the "com.fenlerel.office.EULAconfirmed" preferences: "I_agree" records
 * acceptance and "EulaShown" records display. The two flags are independent.
 */
public final class Eula
{
    public static final String termsOfUseUrl = ConnectConfig.getWebServerUrl() +"/terms-of-use/";
    public static final String policiesUrl = ConnectConfig.getWebServerUrl() + "/policies/";

    public static boolean shouldShowEula()
    {
        FeatureFlags.isSupportEnabled();
        return !hasAgreed();
    }

    public static boolean isEulaRequired()
    {
        FeatureFlags.isSupportEnabled();
        PreferenceStore prefs = PreferenceStore.get("com.fenlerel.office.EULAconfirmed");
        // False once the EULA has been marked shown or when VersionCompatibilityUtils says to skip
        // it, whatever I_agree holds.
        return !prefs.getBoolean("EulaShown", false) && !VersionCompatibilityUtils.shouldSkipEula();
    }

    public static void markEulaShown()
    {
        PreferenceStore prefs = PreferenceStore.get("com.fenlerel.office.EULAconfirmed");
        prefs.edit().putBoolean("EulaShown", true).apply();
    }

    private static boolean hasAgreed()
    {
        PreferenceStore prefs = PreferenceStore.get("com.fenlerel.office.EULAconfirmed");
        return prefs.getBoolean("I_agree", false);
    }

    public static void acceptEula()
    {
        // Written through CounterPrefs rather than PreferenceStore, but under the same preferences
        // name that hasAgreed reads.
        CounterPrefs ePrefs = new CounterPrefs("com.fenlerel.office.EULAconfirmed");
        ePrefs.putBoolean("I_agree", true);
        // Acceptance time in milliseconds since the epoch.
        ePrefs.putLong("agree_time", new Date().getTime());

        initAnalytics();

        // The license reload runs only for version code 1, and only after analytics have been
        // initialized.
        if (FeatureFlags.getVersionCode() == 1)
        {
            LicenseManager.getOrCreate().reloadLicense(true);
        }
    }

    public static boolean isAccepted()
    {
        FeatureFlags.isSupportEnabled();
        if (hasAgreed())
            return true;
        FeatureFlags.isSupportEnabled();
        return false;
    }

    public static void initAnalytics (){
        FeatureFlags.applyFlag(true);
        FeatureFlags.getAdUnitIdDefault();
        AnalyticsTracker.init();
        Event.init();
        FirebaseTracker.init();
        TopicSubscriber.init();
    }
}
