/*
 * Keeps push campaign topic subscriptions in step with remote tags, through either the Firebase
 * app named "msc" or a subscriber from HuaweiNotificationUtils. It also answers whether an
 * incoming push topic belongs to a promo or usage campaign. Each provider has its own preferences,
 * where a subscribed topic is recorded under topic plus token and under its campaign type;
 * matchesTopic reads the type key back. resubscribe picks the provider, subscribeAll walks the
 * changed-feature and campaign topics, and updateTopic unsubscribes, subscribes and clears stale
 * stored topics one type at a time. Stored push payloads live as JSON strings in a third
 * preferences file.
 */
package app.anon;

import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.about.utils.ActivityUtils;
import app.core2.BaseApplication;
import app.files.FileUtils2;
import app.logging.Logger2;
import app.overlay.api.OverlayConfig;
import app.tags.TagManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.monetization.HuaweiNotificationUtils;
import com.fenlerel.monetization.PushNotificationData;
import connect.login.ConnectConfig;
import prefs.sync.PrefsUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushNotificationManager {
    public static final SharedPreferences monetizationPrefs = PrefsUtil.getPrefs("MonetizationPushNotifications");
    public static final SharedPreferences huaweiPrefs = PrefsUtil.getPrefs("MonetizationPushNotificationsHuawei");
    public static final SharedPreferences storagePrefs = PrefsUtil.getPrefs("MonetizationPushNotificationsStorage");

    /**
     * topics and lastTopicsString cache the parsed campaign subtopic tag and are refilled only
     * when the tag string changes.
     */
    public static ArrayList<String> topics = null;
    public static String lastTopicsString = null;

    /**
     * Filled from the feature flags by the first call that finds it empty.
     */
    public static final ArrayList<String> changedTopics = new ArrayList<>();

    public static PushNotificationManager.TopicSubscriber topicSubscriber = new PushNotificationManager.TopicSubscriber() {
        @Override
        public void unsubscribe(@NonNull String topic) throws Exception {
            FirebaseMessaging.getInstance(FirebaseApp.getInstance("msc")).unsubscribeFromTopic(topic);
        }

        @Override
        public void subscribe(@NonNull String topic) throws Exception {
            FirebaseMessaging.getInstance(FirebaseApp.getInstance("msc")).subscribeToTopic(topic);
        }
    };

    /**
     * Runs LanguageChangeTask on the background executor; scheduleResubscribe posts this runnable.
     */
    public static Runnable resubscribeRunnable = new Runnable() {
        @Override
        public void run() {
            new LanguageChangeTask().executeOnExecutor(ActivityUtils.backgroundExecutor);
        }
    };

    public interface TopicSubscriber {
        void unsubscribe(@NonNull String topic) throws Exception;
        void subscribe(@NonNull String topic) throws Exception;
    }

    public static void resubscribe() {
        String firebaseToken = AnonUtils.getSavedFcmToken();
        Logger2.log(Log.DEBUG, "MPushNotifications",
                "NotificationToken firebaseToken: " + firebaseToken);
        String huaweiToken = AnonUtils.getHuaweiToken();
        Logger2.log(Log.DEBUG, "MPushNotifications",
                "NotificationToken huaweiToken: " + huaweiToken);

        // When a Huawei token and subscriber exist, Huawei gets the subscriptions and Firebase is
        // still walked with subscribing disabled, which unsubscribes its recorded topics; Firebase
        // is only touched when Play Services are available.
        boolean shouldUseFirebase = true;
        TopicSubscriber subscriber = HuaweiNotificationUtils.getTopicSubscriber();
        if (!TextUtils.isEmpty(huaweiToken) && subscriber != null) {
            subscribeAll(subscriber, huaweiToken, true, huaweiPrefs);
            shouldUseFirebase = false;
        }

        if (AnonUtils.isPlayServicesAvailable()) {
            subscribeAll(
                    topicSubscriber,
                    firebaseToken,
                    shouldUseFirebase,
                    monetizationPrefs);
        }
    }

    public static void appendPreference(StringBuilder sb, String p,
                                        SharedPreferences prefs) {
        // Appends a "key: value" line only for keys present in the given prefs.
        if (prefs.contains(p)) {
            sb.append(p)
                    .append(": ")
                    .append(prefs.getString(p, "not set"))
                    .append("\n");
        }
    }

    public static List<PushNotificationData> getStoredPushData() {
        Set<? extends Map.Entry<String, ?>> all = storagePrefs.getAll().entrySet();
        final List<PushNotificationData> result = new ArrayList<>(all.size());

        for (Map.Entry<String, ?> entry : all) {
            PushNotificationData data = null;

            // Values that are not strings are ignored, and entries that fail to parse are logged
            // and kept; parsed pushes that are no longer valid are removed from storage.
            if (entry.getValue() instanceof String) {
                try {
                    data = FileUtils2.getObjectMapper2().readValue(
                            (String) entry.getValue(), PushNotificationData.class);
                } catch (Throwable e) {
                    Debug.logException(e);
                }
            }

            if (data != null) {
                if (data.isValidPush()) {
                    result.add(data);
                } else {
                    final String logMessage = "remove from topic: " + entry.getKey() + " data(" +
                            entry.getValue() + ")";

                    PrefsUtil.removePref(storagePrefs, entry.getKey());
                }
            }
        }

        return result;
    }

    public static void appendPromoInfo(StringBuilder nfoSB, SharedPreferences prefs) {
        // Each subtopic contributes six keys: promo, usage and crosspromo, each with a test_
        // variant.
        for (String sub : getCampaignSubtopics()) {
            appendPreference(nfoSB, "promo" + sub, prefs);
            appendPreference(nfoSB, "test_promo" + sub, prefs);
            appendPreference(nfoSB, "usage" + sub, prefs);
            appendPreference(nfoSB, "test_usage" + sub, prefs);
            appendPreference(nfoSB, "crosspromo" + sub, prefs);
            appendPreference(nfoSB, "test_crosspromo" + sub, prefs);
        }
    }

    @NonNull
    public static ArrayList<String> getCampaignSubtopics() {
        final String topicsString = TagManager.getString("subscribeForCampaignSubtopics");

        // An empty tag yields the single subtopic "", meaning the plain campaign types, and resets
        // the cache.
        if (TextUtils.isEmpty(topicsString)) {
            lastTopicsString = null;
            topics = new ArrayList<>();
            topics.add("");
            return topics;
        }

        // The same tag string returns the same cached list instance, so callers share it.
        if (topicsString.equals(lastTopicsString)) {
            return topics;
        }

        topics = new ArrayList<>();

        lastTopicsString = topicsString;
        // Example: "a||b" gives [".a", "", ".b"]; split drops trailing empty pieces, so "a|" gives
        // only [".a"].
        final String[] tags = lastTopicsString.split("\\|");
        for (String tag : tags) {
            if (!TextUtils.isEmpty(tag)) {
                topics.add("." + tag);
            } else {
                topics.add("");
            }
        }

        return topics;
    }

    public static ArrayList<String> getChangedTopics() {
        // If the feature flag list is empty, this list stays empty and the fill is attempted again
        // on every call.
        if (changedTopics.isEmpty()) {
            for (String featureFlag : OverlayConfig.getSettings().getFeatureFlags()) {
                changedTopics.add(featureFlag + ".changed");
            }
        }

        return changedTopics;
    }

    public static String buildTopic(String type, boolean withLocale) {
        // Example: client id "c", type "promo", locale "en" and a current offset of UTC+5:30 give
        // "c.promo.en.5", since getOffset includes daylight saving and 19,800,000 / 3,600,000
        // truncates to 5. Without the locale the result is "c.promo." with a trailing dot, which
        // updateTopic uses as its prefix filter.
        return ConnectConfig.getClientId() + "." + type + "." +
                (withLocale
                        ? BaseApplication.getLoginService().getLocale() + "."
                        + (Calendar.getInstance().getTimeZone().
                        getOffset(System.currentTimeMillis()) / (60 * 60 * 1000)) :
                        "");
    }

    public static boolean isPromoShown(String pushData) {
        for (String sub : getCampaignSubtopics()) {
            if (matchesTopic("promo" + sub, pushData, monetizationPrefs) ||
                    matchesTopic("promo" + sub, pushData, huaweiPrefs)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUsageShown(String pushData) {
        for (String sub : getCampaignSubtopics()) {
            if (matchesTopic("usage" + sub, pushData, monetizationPrefs) ||
                    matchesTopic("usage" + sub, pushData, huaweiPrefs)) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesTopic(String type, String pushData, SharedPreferences prefs) {
        // The type key holds the topic last subscribed for that campaign type, as written by
        // updateTopic.
        String topic = prefs.getString(type, null);
        String testTopic = null;

        // The test_ topic is consulted only in test mode, which is the "test_" boolean in
        // monetizationPrefs.
        boolean testMode = isTestMode();
        if (testMode) {
            testTopic = prefs.getString("test_" + type, null);
        }

        if (topicMatches(topic, pushData)
                || (testMode && topicMatches(testTopic, pushData))) {
            return true;
        }

        return false;
    }

    public static boolean isTestMode() {
        return monetizationPrefs.getBoolean("test_", false);
    }

    public static boolean isCrossPromoEnabled(@Nullable String appId) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        }

        final String tag = "enableCrossPromoTag" + appId;
        return TagManager.getBooleanOrDefault(tag, false);
    }

    public static PushNotificationData earlierPush(@NonNull PushNotificationData data1,
                                                   @NonNull PushNotificationData data2) {
        // Returns the push with the smaller time delay; on a tie data2 is returned.
        return data1.getTimeDelay() >= data2.getTimeDelay() ? data2 : data1;
    }

    public static void scheduleResubscribe() {
        Handler mainHandler = BaseApplication.mainHandler;
        // Removing before posting debounces the calls: several calls within one second lead to a
        // single run 1000 ms after the last one.
        mainHandler.removeCallbacks(resubscribeRunnable);
        mainHandler.postDelayed(resubscribeRunnable, 1000);
    }

    public static boolean topicMatches(@Nullable String topic, @Nullable String pushData) {
        final boolean matchesRegular = topic != null && topic.equals(pushData);
        if (matchesRegular) {
            return true;
        }

        // The "/topics/"-prefixed form is also accepted, so "/topics/c.promo.en.5" matches
        // "c.promo.en.5"; a null topic never matches.
        if (pushData != null
                && pushData.startsWith("/topics/")
                && pushData.substring("/topics/".length()).equals(topic)) {
            return true;
        }

        return false;
    }

    public static void subscribeCampaign(String type, String token, boolean subscribe,
                                         TopicSubscriber subscriber, SharedPreferences prefs) {
        // The localized topic is the one subscribed, and the topic without locale serves as the
        // prefix that finds stale localized topics of the same type.
        updateTopic(type, token, subscribe,
                buildTopic(type, true), buildTopic(type, false),
                subscriber, prefs);
    }

    public static void updateTopic(String type,
                                   String token,
                                   boolean subscribe,
                                   String newTopic,
                                   String typeFilter,
                                   TopicSubscriber subscriber,
                                   SharedPreferences prefs) {
        // The value stored under newTopic + token is newTopic itself, so curTopic is either null
        // or equal to newTopic; a new token, or a changed locale or offset, therefore reads null.
        String curTopic = prefs.getString(newTopic + token, null);
        Logger2.log(Log.DEBUG, "MPushNotifications", type + " subscribeEnabled: " + subscribe);

        // Only a matching record for the same token skips the calls; the cleanup loop below still
        // runs.
        if (subscribe && newTopic.equals(curTopic)) {
            Logger2.log(Log.DEBUG, "MPushNotifications", "Already subscribed to topic: " + newTopic);
        } else {
            // Keys are removed only after the unsubscribe call returns without throwing; on
            // failure they stay, and the subscribe step still runs.
            if (curTopic != null) {
                try {
                    Logger2.log(Log.DEBUG, "MPushNotifications", "Unsubscribing to topic: " + curTopic);
                    subscriber.unsubscribe(curTopic);
                    prefs.edit().remove(newTopic + token).apply();
                    prefs.edit().remove(type).apply();
                } catch (Exception e) {
                    Logger2.logError("MPushNotifications",
                            "Could not unsubscribe to " + curTopic, e);
                }
            }

            // Both records are written as soon as subscribe returns without throwing.
            if (subscribe) {
                try {
                    Logger2.log(Log.DEBUG, "MPushNotifications", "Subscribing to topic: " + newTopic);
                    subscriber.subscribe(newTopic);
                    prefs.edit().putString(newTopic + token, newTopic).apply();
                    prefs.edit().putString(type, newTopic).apply();
                } catch (Exception e) {
                    Logger2.logError("MPushNotifications",
                            "Could not subscribe to " + newTopic, e);
                }
            } else {
                // When disabling, the type key is read again. A successful unsubscribe above has
                // already removed it, so this catches a topic recorded only under the type.
                // newTopic is then cleared so the loop below removes every stored topic of this
                // type.
                curTopic = prefs.getString(type, null);
                if (!TextUtils.isEmpty(curTopic)) {
                    Logger2.log(Log.DEBUG, "MPushNotifications",
                            "Unsubscribing to topic: " + curTopic);
                    try {
                        subscriber.unsubscribe(curTopic);
                    } catch (Exception e) {
                        Logger2.logError("MPushNotifications",
                                "Could not umsubscribe to " + curTopic, e);
                    }
                }
                prefs.edit().remove(type).apply();
                newTopic = null;
            }
        }

        // Clear old topics even if something didn't change or failed to change
        for (Map.Entry<String, ?> item : prefs.getAll().entrySet()) {
            final String key = item.getKey();
            // a stored topic of this type has exactly one "." after the filter
            boolean isCurrentTopic = false;
            // Example with filter "c.promo." and a token with no dot: key "c.promo.en.5TOKEN"
            // leaves suffix "en.5TOKEN" with one dot and counts, while "c.promo.a.en.5TOKEN" from
            // subtopic ".a" has two dots and is left to its own type. Changed topics, whose filter
            // is the whole topic, leave a suffix without dots and are never cleaned here.
            if (key != null
                    && typeFilter.length() <= key.length()
                    && key.startsWith(typeFilter)) {
                String suffix = key.substring(typeFilter.length());
                int dots = 0;
                for (int i = 0; i < suffix.length(); i++) {
                    if (".".equals(String.valueOf(suffix.charAt(i)))) {
                        dots++;
                    }
                }
                isCurrentTopic = dots == 1;
            }

            // A stored key is kept when it starts with the topic just subscribed; after a disable,
            // newTopic is null and every matching key is stale.
            final boolean isNew = newTopic == null
                    || key == null
                    || !key.startsWith(newTopic);

            if (isCurrentTopic && isNew) {
                if (item.getValue() instanceof String) {
                    Logger2.log(Log.DEBUG, "MPushNotifications", "Unsubscribing to topic: "
                            + item.getValue());
                    try {
                        subscriber.unsubscribe((String) item.getValue());
                    } catch (Exception e) {

                        Logger2.logError("MPushNotifications",
                                "Could not umsubscribe to " + item.getValue(), e);

                    }
                }
                // The stale key is removed even when the unsubscribe call failed or its value was
                // not a string.
                prefs.edit().remove(item.getKey()).apply();
            }
        }
    }

    @WorkerThread
    public static void subscribeAll(TopicSubscriber subscriber,
                                    String token, boolean subscribeEnabled,
                                    SharedPreferences preferences) {
        // Test campaign topics need both the enabled flag and test mode, plus the same tag as
        // their regular counterpart.
        boolean subscribeTestMode = subscribeEnabled && isTestMode();
        // Changed-feature topics are passed as their own type and filter, so they follow only the
        // enabled flag.
        for (String changedTopic : getChangedTopics()) {
            updateTopic(changedTopic, token, subscribeEnabled,
                    changedTopic, changedTopic, subscriber, preferences);
        }

        for (String sub : getCampaignSubtopics()) {
            subscribeCampaign("promo" + sub, token, subscribeEnabled
                    && TagManager.getBooleanOrDefault(
                    "subscribeForPromoCampaigns", false), subscriber, preferences);
            subscribeCampaign("usage" + sub, token, subscribeEnabled
                    && TagManager.getBooleanOrDefault(
                    "subscribeForUsageCampaigns", false), subscriber, preferences);
            subscribeCampaign("crosspromo" + sub, token, subscribeEnabled
                    && TagManager.getBooleanOrDefault(
                    "subscribeForCrossPromoCampaigns", false), subscriber, preferences);
            subscribeCampaign("test_promo" + sub, token, subscribeTestMode
                    && TagManager.getBooleanOrDefault(
                    "subscribeForPromoCampaigns", false), subscriber, preferences);
            subscribeCampaign("test_usage" + sub, token, subscribeTestMode
                    && TagManager.getBooleanOrDefault(
                    "subscribeForUsageCampaigns", false), subscriber, preferences);
            subscribeCampaign("test_crosspromo" + sub, token, subscribeTestMode
                    && TagManager.getBooleanOrDefault(
                    "subscribeForCrossPromoCampaigns", false), subscriber, preferences);
        }
    }
}
