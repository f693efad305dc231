/*
 * Static facade over the active overlay: most queries cast the shared settings field to
 * OverlayManager and forward to its current overlay, while others read TagManager tags with
 * built-in fallbacks or return fixed constants. settings must be assigned before any forwarding
 * method runs; ensureInitialized calls OverlayManager.initialize while it is null.
 * activateFirstOverlay decides which overlay the manager holds, so forwarding results follow its
 * last run, whether called directly or through update. getTestFeatures parses its JSON once and
 * keeps the map in testFeaturesCache.
 */
package app.overlay.api;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import androidx.annotation.Nullable;

import com.fenlerel.AppSignatureHelper;
import com.fenlerel.android.ads.AdvertisingApi;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.debug.DebugFlags;

import app.core.AppStatics;
import app.actions.OverlayManager;
import app.overlay.BaseOverlay;
import app.overlay.OverlayContract;
import app.billing.purchase.LicenseManager;
import app.overlay.DefaultOverlay;
import app.overlay.PowerMallOverlay;
import connect.login.ConnectConfig;
import connect.login.RemoteConfig;
import app.core2.BaseApplication;
import app.tags.TagManager;
import app.about.Restrictions;
import app.about.StoreLauncher;
import app.logging.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class OverlayConfig {
    /**
     * Shared manager holder; every method that casts it to OverlayManager throws
     * ClassCastException if another OverlayTag implementation is stored here.
     */
    public static OverlayTag settings;

    /**
     * Null until the first getTestFeatures call; setting it back to null forces a fresh parse.
     */
    public static HashMap<String, String> testFeaturesCache;

    /**
     * Reads the testActivationFeatures property from ConnectConfig, falling back to the overlay's
     * default JSON, and copies each top-level key with its string value, so {"a":"1"} yields a→1.
     * Any exception, such as unparseable JSON, stops the copy and the keys gathered so far,
     * possibly none, are cached.
     */
    public static HashMap<String, String> getTestFeatures() {
        if (testFeaturesCache == null) {
            final HashMap<String, String> list = new HashMap<>();
            try {
                // A null settings field throws here and is swallowed by the catch, leaving an
                // empty map to be cached.
                String defaultTestFeatures = ((OverlayManager) settings).getOverlay().getTestActivationFeatures();
                int mode = RemoteConfig.DEFAULT_MODE;
                String json = ConnectConfig.getProperty("testActivationFeatures",
                        defaultTestFeatures);
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> iter = jsonObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = jsonObject.getString(key);
                    list.put(key, value);
                }
            } catch (Throwable e) {
            }
            // Stored even after a failure, so a bad parse is not retried until the cache is reset
            // to null.
            testFeaturesCache = list;
        }
        return testFeaturesCache;
    }

    public static int getDefaultSlot() {
        return 0;
    }

    public static String getEmptyValue() {
        return null;
    }

    public static void clearPreferences() {
        TagManager.clear();
    }

    public static Object getDefaultMarker() {
        return OverlayManager.LOCK;
    }

    public static String getAppName() {
        return ((OverlayManager) settings).getOverlay().getAppName();
    }

    public static String getOverlayName() {
        return ((OverlayManager) settings).getOverlay().getOverlayName();
    }

    public static String getOverlayKey() {
        return "FILECOMMANDER_NOW";
    }

    /**
     * Unlike most queries here, this goes to the manager itself, not its overlay.
     */
    public static boolean checkAccess(boolean checkForSwipe) {
        return ((OverlayManager) settings).checkAccess(checkForSwipe);
    }

    public static int getIapRequestCode() {
        return 1156;
    }

    public static boolean isTrialEnabled() {
        return true;
    }

    public static boolean isSubscriptionActive() {
        return false;
    }

    public static boolean isRemoveAdsEnabled() {
        return true;
    }

    public static boolean canShowAds() {
        return true;
    }

    public static boolean isOfficeEnabled() {
        return true;
    }

    public static boolean isEncryptionEnabled() {
        return ((OverlayManager) settings).getOverlay().isEncryptionEnabled();
    }

    /**
     * The debug flag forces true before the overlay is consulted, so it overrides the overlay's
     * setting.
     */
    public static boolean isChatsEnabled() {
        if (DebugFlags.FORCE_ENABLE_CHATS.on) {
            return true;
        }
        return ((OverlayManager) settings).getOverlay().isChatsEnabled();
    }

    public static boolean isHelpEnabled() {
        return ((OverlayManager) settings).getOverlay().isHelpEnabled();
    }

    /**
     * Hashes each signing certificate of this package (flag 64 is PackageManager.GET_SIGNATURES)
     * with AppSignatureHelper and joins the hashes with a comma and space; a missing package is
     * logged and yields an empty string.
     */
    public static String getAppSignatures() {
        ArrayList<String> hashes = new ArrayList<>();
        try {
            String packageName = BaseApplication.get().getPackageName();
            Signature[] signatures = BaseApplication.get().getPackageManager().getPackageInfo(packageName, 64).signatures;
            for (Signature signature : signatures) {
                String hash = AppSignatureHelper.hash(packageName, signature.toCharsString());
                // Null hashes are skipped, so fewer entries than signatures can appear.
                if (hash != null) {
                    hashes.add(String.format("%s", hash));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppSignatureHelper", "Unable to find package to obtain hash.", e);
        }
        // Example: hashes A and B build "A, B, ", and the last two characters are then cut to give
        // "A, B".
        String result = "";
        for (String hash : hashes) {
            result = result.concat(hash + ", ");
        }
        // drop the trailing separator
        return result.isEmpty() ? result : result.substring(0, result.length() - 2);
    }

    public static boolean isUpgradeAvailable() {
        return ((OverlayManager) settings).getOverlay().isUpgradeAvailable();
    }

    public static boolean isKeyEnabled(String key) {
        return false;
    }

    /**
     * Same debug-flag override as isChatsEnabled, applied to the overlay's chat feature flag.
     */
    public static boolean isChatFeatureOn() {
        if (DebugFlags.FORCE_ENABLE_CHATS.on) {
            return true;
        }
        return ((OverlayManager) settings).getOverlay().isChatFeatureOn();
    }

    public static boolean isOfferOtherProducts() {
        // Passes true as the fallback for the offerOtherProductsOnFileOpen tag.
        return TagManager.getBooleanOrDefault("offerOtherProductsOnFileOpen", true);
    }

    public static String getSupportEmail() {
        return ((OverlayManager) settings).getOverlay().getSupportEmail();
    }

    public static boolean isPremiumLocked() {
        return false;
    }

    /**
     * A restriction on that feature wins and gives false; otherwise the overlay's login flag is
     * logged with the overlay name and returned.
     */
    public static boolean isLoginEnabled() {
        if (Restrictions.isRestricted("SupportOfficeSuiteNow")) {
            return false;
        } else {
            OverlayManager manager = (OverlayManager) settings;
            Logger2.log(3, "TC", "loginEnabled _overlay:" + manager.getOverlay().getOverlayName() + " loginEnabled:" + manager.getOverlay().isLoginEnabled());
            return manager.getOverlay().isLoginEnabled();
        }
    }

    public static int getPurchaseCount() {
        return ((OverlayManager) settings).getOverlay().getPurchaseCount();
    }

    public static String getOfficeAppUrl() {
        return TagManager.getStringWithFallback("officeAppUrl", ((OverlayManager) settings).getOverlay().getOfficeAppUrl());
    }

    /**
     * Resolves in steps: a non-empty tag value is returned as is and a null one gives null; an
     * empty one falls back to entry 10 of AppStatics.cachedMessages, and a missing message map
     * gives null.
     */
    public static String getMobiDriveUrl() {
        String url = TagManager.getStringWithFallback("mobiDriveAppUrl", "market://details?id=com.fenlerel.mobidrive");
        if (url == null) {
            return null;
        }
        if (!url.equalsIgnoreCase("")) {
            return url;
        }
        Map<Integer, String> messages = AppStatics.cachedMessages;
        if (messages == null) {
            return null;
        }
        url = messages.get(10);
        // Throws NullPointerException when no listener is set, even if the URL would be returned
        // unchanged.
        Objects.requireNonNull(AppStatics.listener);
        // With the store app reported installed, the cached message is returned unchanged, null
        // included.
        if (StoreLauncher.MarketStore.installed) {
            return url;
        }
        // customize the url if we are side loading
        if (url == null) {
            return null;
        }
        // Values containing http are taken as web addresses and returned unchanged.
        if (url.contains("http")) {
            return url;
        }
        // Only a MarketStore listener gets the store scheme swapped for its web address form; any
        // other listener makes the method return null.
        if (AppStatics.listener instanceof StoreLauncher.MarketStore) {
            return url.replace("market:/", "https://play.google.com/store/apps");
        }
        return null;
    }

    public static String getUbreaderAppUrl() {
        return TagManager.getStringWithFallback("ubreaderAppUrl", ((OverlayManager) settings).getOverlay().getUbreaderAppUrl());
    }

    @Nullable
    public static String getAquaMailUrl() {
        return TagManager.getStringWithFallback("aquamail", ((OverlayManager) settings).getOverlay().getAquaMailUrl());
    }

    public static boolean isSyncEnabled() {
        return ((OverlayManager) settings).getOverlay().isSyncEnabled();
    }

    /**
     * Returns true whenever the overlay's refresh completes without throwing.
     */
    public static boolean refreshSettings() {
        ((OverlayManager) settings).getOverlay().refreshSettings();
        return true;
    }

    public static int getCheckForUpdateWaitPeriod() {
        return TagManager.getInt("checkForUpdateWaitPeriod", -1);
    }

    public static String getLicenseLevelName() {
        return LicenseManager.getInstance().getPricingPlan().licenseLevel.name();
    }

    public static String getNullUrl() {
        return null;
    }

    /**
     * Two lookups: the general adProvider tag, with fallback 1, becomes the fallback for the ad
     * type's own tag, so a per-type value overrides the general one.
     */
    public static int getAdProvider(AdvertisingApi.AdType type) {
        int defaultProvider = TagManager.getInt("adProvider", 1);
        return TagManager.getInt(type.getGtmVariable(), defaultProvider);
    }

    public static int getIapProvider() {
        return TagManager.getInt("iapProvider", 0);
    }

    public static boolean isAgitateEnabled() {
        return TagManager.getBooleanOrDefault("agitateEnabled", false);
    }

    public static float getAgitateWearOutPremium() {
        return TagManager.getFloat("agitateWearOutPremium", -1.0F);
    }

    /**
     * Walks the candidates in order and keeps the first whose refreshFeatures succeeds, that
     * reports itself available and whose channel is not disabled; a throwable from any check is
     * logged and skips that candidate. The winner gets onStart then onStop, is logged, and its
     * feature key is pushed as the channel tag before it becomes currentOverlay. When none
     * qualifies, currentOverlay stays as it was unless useDefault is true, which installs a
     * DefaultOverlay.
     */
    public static void activateFirstOverlay(boolean useDefault) {
        OverlayManager manager = (OverlayManager) settings;
        // A single candidate, so the loop picks either a PowerMallOverlay or nothing.
        OverlayPlugin[] overlays = new OverlayPlugin[]{
                new PowerMallOverlay()
        };

        OverlayPlugin active = null;
        for (OverlayPlugin overlay : overlays) {
            try {
                overlay.refreshFeatures();
                if (!overlay.isAvailable()) {
                    continue;
                }
                if (overlay.isChannelDisabled()) {
                    continue;
                }
            } catch (Throwable e) {
                Debug.logException(e);
                continue;
            }
            // onStart, onStop and the tag push run outside the try, so a throw from them reaches
            // the caller.
            active = overlay;
            active.onStart();
            active.onStop();
            Logger2.log(3, "OverlayInfo", active.getFeatureKey() + " activated");
            TagManager.pushString("channel", active.getFeatureKey());
            break;
        }
        if (active != null) {
            // A chosen candidate that is not a BaseOverlay would throw ClassCastException here.
            manager.currentOverlay = (BaseOverlay) active;
        }

        if (useDefault && active == null) {
            manager.currentOverlay = new DefaultOverlay();
        }
    }

    public static boolean knowsNoCC() {
        return ((OverlayManager) settings).getOverlay().knowsNoCC();
    }

    /** The overlay manager that settings holds. */
    public static OverlayManager getSettings() {
        return (OverlayManager) settings;
    }

    /** The active overlay. */
    public static OverlayContract getConfig() {
        return ((OverlayManager) settings).getOverlay();
    }

    /** Makes sure the overlay manager exists and holds the active overlay. */
    public static void ensureInitialized() {
        // Does nothing once settings is non-null; the current overlay is not re-checked.
        if (settings == null)
            OverlayManager.initialize();
    }

    /** Picks the overlay again (after the install referrer arrived); useDefault as for activateFirstOverlay. */
    public static void update(boolean useDefault) {
        // Order matters: activateFirstOverlay writes to the manager held in settings, so that
        // manager must exist first.
        ensureInitialized();
        activateFirstOverlay(useDefault);
    }

    public static boolean getRestriction(String feature) {
        return Restrictions.isRestricted(feature);
    }

    /** The build flavor: the active overlay's app name. */
    public static String getFlavor() {
        return getAppName();
    }

    public static String getChannel() {
        return getConfig().getChannel();
    }

    public static boolean isEnabled() {
        return getConfig().isEnabled();
    }

    public static boolean supportsUpdateCheck() {
        return getConfig().supportsUpdates();
    }

    /** The "check for updates" setting is shown unless the tag hides it. */
    public static boolean isCheckForUpdatesVisible() {
        return TagManager.getBooleanOrDefault("showCheckForUpdates", true);
    }

    /** Automatic update checks, where the overlay supports updates and the tag allows them. */
    public static boolean isPremiumFlagV() {
        // The tag is read only when the overlay supports update checks.
        return supportsUpdateCheck() && TagManager.getBooleanOrDefault("showAutoCheckUpdates", true);
    }

    /** The Go Premium entry is offered where the overlay sells upgrades. */
    public static boolean isApplyGoPremium() {
        // Both overlay checks must hold; each fetches the overlay afresh from settings.
        return getConfig().supportsPurchase() && getConfig().isUpgradeAvailable();
    }

    public static boolean isGoPremiumEnabled() {
        return isApplyGoPremium();
    }

    public static boolean isPromoAllowed() {
        return getConfig().supportsPromo();
    }

    public static boolean isPremiumAgitationEnabled() {
        // Requires isApplyGoPremium first, so the tag cannot turn agitation on where Go Premium is
        // unavailable.
        return isApplyGoPremium() && TagManager.getBooleanOrDefault("premiumAgitation", true);
    }

    /** The free-with-ads choice is offered where the overlay has an ads option. */
    public static boolean isFreemiumAllowed() {
        // A forced-premium overlay disables it even when an ads option exists.
        return getConfig().hasAdsOption() && !getConfig().isForcedPremium();
    }

    public static String getScannerMarketUrl() {
        return getConfig().getMobiScannerUrl();
    }

    /** The extra SKU parameter sent with price look-ups: the overlay's analytics key. */
    public static String getDefaultSkuParam() {
        return getConfig().getAnalyticsKey();
    }

    /** Reports the current screen to the overlay's analytics channel. */
    public static void trackScreen() {
        Logger2.log(3, "OverlayInfo", "screen " + getConfig().getAnalyticsKey());
    }

    /** A hardware key was pressed: overlays on devices with keys count it as activity. */
    public static void onKeyPressed() {
        Logger2.log(3, "OverlayInfo", "key " + getConfig().getOverlayName());
    }

    /**
     * Builds sold with a subscription key (forced premium overlays) ask for it on start; the
     * activity shows the dialog when the flag is set.
     */
    public static boolean showSubscriptionKeyDialogIfNeeded() {
        // True only for a forced-premium overlay while LicenseManager reports no premium, so the
        // dialog stops being requested once premium is active.
        return getConfig().isForcedPremium() && !LicenseManager.getInstance().isPremium();
    }
}
