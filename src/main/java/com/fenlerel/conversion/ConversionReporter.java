/*
 * Reads a conversion id, label, value and repeat flag from TagManagerProxy defaults. When all
 * three strings are present, it passes them with the application context to
 * com.google.ads.conversiontracking.a.a.
 */
package com.fenlerel.conversion;

import app.core2.BaseApplication;
import com.fenlerel.tagmanager.TagManagerProxy;

public final class ConversionReporter
{
    private static String conversionIdKey = "adwords_conversion_id";
    private static String conversionLabelKey = "adwords_conversion_label";
    private static String conversionValueKey = "adwords_conversion_value";
    private static String conversionRepeatableKey = "adwords_conversion_is_repeatable";

    public static void reportConversion()
    {
        try
        {
            String id = TagManagerProxy.getDefaultStringOrDefault(conversionIdKey, null);
            String label = TagManagerProxy.getDefaultStringOrDefault(conversionLabelKey, null);
            String value = TagManagerProxy.getDefaultStringOrDefault(conversionValueKey, null);
            boolean repeatable = TagManagerProxy.getDefaultBooleanOrDefault(conversionRepeatableKey, false);
            // If any of the three strings is missing, nothing is reported. The empty catch keeps
            // any Exception from reaching the caller.
            if (id != null && label != null && value != null)
                com.google.ads.conversiontracking.a.a(BaseApplication.get(), id, label, value, repeatable);
        }
        catch (Exception e)
        {
        }
    }
}
