/*
 * Supplies account-related feature settings and side effects for the login flow: fixed flags, a
 * storage quota per license level, remote-tag switches, a broadcast for photo-change progress, and
 * analytics events. saveChatsMeta is the one multi-step path. It checks country, network and
 * sign-in state. It skips posting the chats metadata flag to the profile when PrefUtils records it
 * as already sent for this user. It then sends GDPR consent whatever the outcome of those checks.
 */
package app.login;

import android.content.Intent;

import androidx.annotation.AnyThread;

import app.connect.api.ProfileApi;
import app.core2.BaseApplication;
import app.tags.TagManager;
import app.about.OfflineFiles;
import app.analytics.events.Analytics;
import app.chat.ChatDataSentCallback;
import net.ixrino.NetworkUtils;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.types.LicenseLevel;

import java.util.HashMap;

public class AccountFeatures implements LoginParams {

    /**
     * Always false, so this class never blocks sign-up.
     */
    public boolean isSignUpBlocked() {
        return false;
    }

    /**
     * Takes Object rather than LicenseLevel; any other argument, null included, trips a debug
     * assertion and yields 0 bytes.
     */
    public long getStorageLimit(Object arg) {
        if (!(arg instanceof LicenseLevel)) {
            Debug.assertFailed("Please pass LicenseLevel object");
            return 0;
        }

        // storage limit in bytes, by license level ordinal
        switch (((LicenseLevel) arg).ordinal()) {
            // Ordinal 1 gives 15 × 1024³ = 16,106,127,360 bytes; the trailing L makes the last
            // multiply long, since that product does not fit in an int.
            case 1:
                return 15 * 1024 * 1024 * 1024L;
            // Ordinal 2 gives 50 × 1024³ = 53,687,091,200 bytes.
            case 2:
                return 50 * 1024 * 1024 * 1024L;
            // Ordinal 0 and any ordinal not listed fall here: 5 × 1024³ = 5,368,709,120 bytes.
            default:
                return 5 * 1024 * 1024 * 1024L;
        }
    }

    public boolean isPhoneSignUpEnabled() {
        // Read from the remote tag store, defaulting to false.
        return TagManager.getBooleanOrDefault("phoneNumberSignUpEnable", false);
    }

    public void sendChangePhotoBroadcast(boolean isError) {
        Intent intent = new Intent("broadcast_change_photo_receiver");
        // Receivers tell a start from an error by which extra key is present; the value is always
        // true.
        String key = isError ? "extraErrorChangePhoto" : "extraStartChangePhoto";
        intent.putExtra(key, true);
        BroadcastHelper.broadcastManager.sendBroadcast(intent);
    }

    @AnyThread
    public void saveChatsMeta() {
        // Short-circuit order means the login service is only asked about sign-in once the country
        // and network checks pass.
        final boolean shouldSaveMeta = OfflineFiles.isChatAllowedInCountry() && NetworkUtils.isStrictNetworkAvailable()
                // has signed in
                && BaseApplication.getLoginService().isSignedIn();
        if (shouldSaveMeta) {
            // if was already sent, skip
            final StringBuilder metadataKey = new StringBuilder("fc_android_chats");
            // Suffixing the user name keeps the sent marker per account, so another user on the
            // same device is checked separately.
            final String SENT_META_KEY = new StringBuilder("user-has-chats-meta")
                    .append(BaseApplication.getLoginService().getUserName())
                    .toString();

            // True only when the data_sent preferences hold exactly "fc_android_chats" under this
            // user's key; otherwise the metadata is posted again.
            if (!PrefUtils.isValueSent(SENT_META_KEY, metadataKey.toString())) {
                final ProfileApi profile = BaseApplication.getLoginService().getAccount();
                // With no account object nothing is posted on this call.
                if (null != profile) {
                    HashMap<String, String> meta = new HashMap<>();
                    meta.put(metadataKey.toString(), "true");
                    String logMessage = "saving meta: " + metadataKey;
                    ResultHolder<Void> call = profile.saveMetadata(meta);
                    ChatDataSentCallback callback = new ChatDataSentCallback(SENT_META_KEY, metadataKey);
                    // The callback receives the same key and value used for the sent check.
                    call.execute(callback);
                }
            }
        }

        {
            // Runs on every call, whether or not the chats metadata was sent.
            MonetizationUtils.sendGdprConsent();
        }
    }

    /** Counts a Google sign-in started through Play services. */
    public void onGoogleSignIn() {
        Analytics.newEvent("sign_in_with_google").send();
    }

    public void logSignUpWithPhoneExit() {
        Analytics.newEvent("sign_up_with_phone_exit").send();
    }
}
