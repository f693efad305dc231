/*
 * Captures the app's install referrer and stores it for later use. Referrers arrive either through
 * onReceive from a broadcast intent, or through fetchInstallReferrer, which opens an
 * InstallReferrerClient connection and hands it to an InstallReferrerListener. saveReferrer writes
 * the raw string to two preference stores and parses a content uri and mime type out of its
 * utm_content value. It then refreshes the overlay config, re-initialises the license manager with
 * the referrer and sets a received flag in ReferrerInfoPrefs. That flag stops later fetches and
 * duplicate broadcasts. Receipts and library failures are reported as "monetization" analytics
 * events through trackReferrerEvent.
 */
package com.fenlerel.office.googleAnaliticsTracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.installreferrer.api.InstallReferrerClient;
import com.fenlerel.android.ui.Debug;

import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.billing.purchase.LicenseManager;
import app.core2.BaseApplication;
import app.logging.Logger2;
import app.overlay.api.OverlayConfig;
import app.anon.AnonUtils;
import app.about.utils.StringUtils;
import net.ixrino.InstallReferrerListener;
import prefs.sync.PrefsUtil;

public class ReferrerReceiver extends BroadcastReceiver
{

    /**
     * Status code sent with the analytics event for a referrer that arrived by broadcast.
     */
    public static final int NONE = 0;

    /**
     * Returns raw referrer
     */
    @Nullable
    public static String getReferrer()
    {
        // Reads only the ReferrerInfoPrefs store, which saveReferrer fills only for non-empty
        // referrers, so this stays null until one is saved.
        return ReferrerInfoPrefs.prefs.getString("referrer", null);
    }

    /**
     * Saves the referrer to prefs and extracts the content uri and mime type from its utm_content parameter
     *
     * @param referrer the install referrer query string
     */
    public static void saveReferrer(@Nullable String referrer)
    {
        // A null referrer skips all the work below, including the license update and the received
        // flag; an empty string does not.
        if (referrer == null)
            return;

        // This store takes every non-null referrer, even an empty one, and is opened with
        // MODE_MULTI_PROCESS.
        SharedPreferences rawPrefs = BaseApplication.get().getSharedPreferences("referrerPrefs", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = rawPrefs.edit();
        edit.putString("referrer", referrer);
        edit.apply();

        if (!TextUtils.isEmpty(referrer)) // save non empty referrer
        {
            SharedPreferences.Editor editor = ReferrerInfoPrefs.prefs.edit();
            editor.putString("referrer", referrer);

            String uriContent = null;

            if (!TextUtils.isEmpty("utm_content")) {
                // Finds the first "utm_content" anywhere in the string, not only at the start of a
                // parameter.
                int indexUtmLink = referrer.indexOf("utm_content");
                if(indexUtmLink >= 0) {
                    // Skips the key and the one character after it, normally "=". For
                    // "utm_source=a&utm_content=x", the key is found at 13, so the value starts at
                    // 13 + 11 + 1 = 25.
                    int indexUtmLinkStart = indexUtmLink + "utm_content".length() + 1;
                    // If the key ends the string with nothing after it, uriContent stays null and
                    // no uri keys are written.
                    if (indexUtmLinkStart <= referrer.length() - 1) {
                        final int indexUtmLinkEnd = referrer.indexOf("&", indexUtmLinkStart);
                        int endIndex;
                        // indexOf returns -1 when no "&" follows, so the value runs to the end of
                        // the string.
                        if(indexUtmLinkEnd < indexUtmLinkStart){
                            endIndex = referrer.length();
                        } else {
                            endIndex = indexUtmLinkEnd;
                        }
                        uriContent = referrer.substring(indexUtmLinkStart, endIndex);
                    }
                }
            }

                if (!TextUtils.isEmpty(uriContent)) {
                String receivedUri = "";
                String mimeType = "";
                final String TAG = "ReferrerReceiver";

                if (!TextUtils.isEmpty(uriContent)) {
                    if (uriContent.contains("raw")) {

                        int rawIndex = uriContent.indexOf("raw");
                        String parsedString = uriContent.substring(rawIndex);

                        uriContent = parsedString.replace("raw:", "file://");
                        receivedUri = uriContent;

                    } else {
                        // "content:abc:image/png" splits into 3 parts, giving uri "content:abc"
                        // and mime "image/png". With 4 or more parts, both stay empty. Trailing
                        // empty parts are dropped by split, so "content:abc:" yields 2 parts.
                        String[] parts = uriContent.split(":");

                            if (parts.length == 3) {

                            receivedUri = parts[0] + ":" + parts[1];
                            mimeType = parts[2];

                        } else if (parts.length == 2) {
                            receivedUri = parts[0] + ":" + parts[1];
                            mimeType = "";

                        } else if (parts.length == 1) {
                            receivedUri = uriContent;
                            mimeType = "";
                        }
                    }
                }

                Logger2.log(Log.DEBUG, TAG, "Received Uri: " + receivedUri);
                Logger2.log(Log.DEBUG, TAG, "Received Mime Type: " + mimeType);


                // Both keys are written even when empty, which overwrites values from an earlier
                // referrer.
                editor.putString("com.fenlerel.office.referrer_info_content_uri", receivedUri);
                editor.putString("com.fenlerel.office.referrer_info_content_mimetype", mimeType);
            }

            // One apply commits the referrer and the parsed keys together.
            editor.apply();
        }

        // This runs for any non-null referrer, including an empty one.
        LicenseManager manager = LicenseManager.getInstance();
        OverlayConfig.update(false);
        manager.initReferrer(true);
        manager.saveLicenseAsync();

        // The flag is set last. Once set, fetchInstallReferrer returns at once and onReceive skips
        // the same referrer when it is sent again.
        ReferrerInfoPrefs.prefs.edit().putBoolean("com.fenlerel.office.referrer_received", true).apply();
    }

    public static void fetchInstallReferrer()
    {
        // Only one referrer is ever fetched from the library.
        if (ReferrerInfoPrefs.isReferrerReceived())
            return;

        // The library is queried only when device data may be reported.
        if (AnonUtils.canReportDeviceData())
        {
            try
            {
                InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(BaseApplication.get()).build();
                // The listener is given the client instance it belongs to.
                referrerClient.startConnection(new InstallReferrerListener(referrerClient));
            }
            catch (Throwable tr)
            {
                String message = tr.getMessage();
                // A failure whose message names the bind permission is sent as a "library" event
                // with status -2 instead of an exception report.
                if (message != null && message.contains("BIND_GET_INSTALL_REFERRER_SERVICE"))
                {
                    Log.e("ReferrerReceiver", "Error loading campaign information");

                    trackReferrerEvent("library", -2, null);
                }
                else
                {
                    Debug.reportException(tr);
                }
            }
        }
    }

    public static void trackReferrerEvent(String type, int status, @Nullable String referrer)
    {
        // truncate referrer to 100 chars
        referrer = StringUtils.truncate(referrer, 100);

        // Each call sends one "monetization" event named "referrer_received", with the source
        // type, status and truncated referrer as parameters.
        final FirebaseEvent event = Analytics.newEvent("monetization");
        event.putParam("name", "referrer_received");
        event.putParam("type", type);
        event.putParam("status", status);
        event.putParam("value", referrer);
        event.send();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // Intents without extras are ignored and produce no event.
            if (intent != null && intent.getExtras() != null)
            {
                Logger2.log(-1, "ReferrerReceiver", " onReceive  " + intent + " /n");

                String referrer = intent.getExtras().getString("referrer");

                // skip a referrer that was already stored
                if (ReferrerInfoPrefs.isReferrerReceived() && referrer != null && referrer.equals(ReferrerInfoPrefs.prefs.getString("referrer", null)))
                    return;

                // A null extra makes saveReferrer return early, but the event below is still sent
                // with a null value.
                saveReferrer(referrer);

                trackReferrerEvent("broadcast", NONE, referrer);
            }
        }
        catch (Throwable tr)
        {
            // Every failure is logged and swallowed, so a bad broadcast never propagates out of
            // onReceive.
            Log.e("ReferrerReceiver", "Error loading campaign information", tr);
        }
    }

    /**
     * Keeps new referrer info
     */
    public static class ReferrerInfoPrefs
    {
        /**
         * Shared static store for the parsed referrer data and the received flag, opened when the
         * class loads.
         */
        public static SharedPreferences prefs = PrefsUtil.getPrefs("com.fenlerel.office.referrer_info");

        public static boolean isReferrerReceived()
        {
            return prefs.getBoolean("com.fenlerel.office.referrer_received", false);
        }
    }
}
