/*
 * Builds an ACTION_VIEW intent for a URL made from the license key, the given action path and a
 * query template with numbered placeholders. The template and an empty string are passed to
 * RegistrationDialog.buildRegistrationUrl, and its result becomes the intent's data.
 */
package com.fenlerel.office;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.activation.RegistrationDialog;
import com.fenlerel.settings.flags.FeatureFlags;

public class UrlIntentHelper
{
    private static String buildUrl(String format)
    {
        FeatureFlags.isRotationLocked();
        return RegistrationDialog.buildRegistrationUrl(FeatureFlags.getLicenseKey() + format + "?lang=%1$s&country=%2$s&device=%3$s&manufacturer=%4$s&version=%5$d&version_name=%7$s&channel=%8$s", "");
    }

    public static Intent buildIntent(Context context, String action)
    {
        // context is not used; only the action string reaches the URL.
        String url = buildUrl(action);
        Intent registrationIntent = new Intent(Intent.ACTION_VIEW);
        registrationIntent.setData(Uri.parse(url));
        return registrationIntent;
    }
}
