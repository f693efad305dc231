/*
 * Groups analytics constants: module type categories, the in-app purchase store name chosen from
 * the build's version code, and tags for feature-not-supported dialogs.
 */
package com.fenlerel.office.googleAnaliticsTracker;

import com.fenlerel.settings.flags.FeatureFlags;

public final class StatArg
{
    public final static class Category
    {
        public enum ModuleType
        {
            NORMAL,
            PREM_FEATURE,
            PREM_UPGRADE,
            FONTS,
            NOTIFICATION,
        }
    }

    public final static class IapStore
    {
        public static String getIapName()
        {
            // Each listed version code maps to one store name; any other code, such as 2, falls
            // through to NO_IAP.
            return FeatureFlags.getVersionCode() == 0 ? "GOOGLE_IAP" :
                   FeatureFlags.getVersionCode() == 3 ? "AMAZON_IAP" :
                   FeatureFlags.getVersionCode() == 1 ? "SAMSUNG_IAP" :
                   FeatureFlags.getVersionCode() == 6 ? "FORTUMO_NOOK_IAP" :
                   FeatureFlags.getVersionCode() == 5 ? "ALIPAY_IAP" :
                   FeatureFlags.getVersionCode() == 4 ? "NOKIA_IAP" :
                   "NO_IAP";
        }
    }

    public final static class FeatureNotSupportedTag
    {
        private static final String dlgNotSupportedText = "FEATURE_NOT_SUPPORTED_DLG";

        public static String getFeatureNotSupportedTag(String featureName)
        {
            // A null feature gives the bare tag; otherwise "pdf" yields
            // FEATURE_NOT_SUPPORTED_DLG-pdf.
            return featureName != null ? String.format("%s-%s", dlgNotSupportedText, featureName) : dlgNotSupportedText;
        }
    }

}
