/*
 * Default behaviour shared by every overlay: subclasses supply isAvailable, getOverlayName and
 * getFeatureKey and inherit everything else. Many flags are decided by instanceof checks against
 * specific subclasses, so a subclass can have a feature turned off without overriding anything.
 * Several methods delegate to others (getAppName to getFeatureKey, getChannel to getAppName,
 * isChatsEnabled to supportsShare), so overriding the target changes every alias. Trial period and
 * premium features read remote tag values, fall back to cached preferences, and write back to the
 * cache only once both the tag manager and the licence manager are initialised.
 */
package app.overlay;

import android.text.TextUtils;

import com.fenlerel.android.ui.Debug;

import app.billing.purchase.LicenseManager;
import app.helpers.AppHelpers;
import app.logging.Logger2;
import prefs.sync.PrefsUtil;
import app.tags.ChannelEnabler;
import app.tags.TagManager;

public abstract class BaseOverlay implements OverlayContract {
    @Override
    public String getAnalyticsKey() {
        return getFeatureKey();
    }

    /**
     * The tag value is ignored until TagManager is initialised, and parseInt then falls back to
     * the cached "trialPeriod", which itself defaults to 7. For example, with tags not ready and
     * nothing cached, the result is 7. The value is cached only when both managers are
     * initialised, so early calls never overwrite the cache.
     */
    @Override
    public int getTrialPeriod() {
        String str;
        boolean initialized = TagManager.initialized;
        Logger2.log(-1, "MSTagManager", AppHelpers.newBuilder("getIntCached newTmInit").append(TagManager.initialized).toString());
        if (!TagManager.initialized) {
            str = null;
        } else {
            str = TagManager.getString("trialPeriod");
        }
        int parseInt = TagManager.parseInt(str, TagManager.cachedValues.getInt("trialPeriod", 7));
        if (LicenseManager.isInitialized() && TagManager.initialized) {
            PrefsUtil.putInt3(TagManager.cachedValues, "trialPeriod", parseInt);
        }
        return parseInt;
    }

    /**
     * Unlike the trial period, an empty tag string also falls back to the cache, whose own default
     * is a single-quoted map literal. The chosen string is written back even when it came from the
     * cache, but only once both managers are initialised.
     */
    @Override
    public String getPremiumFeatures() {
        String str;
        boolean initialized = TagManager.initialized;
        Logger2.log(-1, "MSTagManager", AppHelpers.newBuilder("getStringCached newTmInit").append(TagManager.initialized).toString());
        if (TagManager.initialized) {
            str = TagManager.getString("premiumFeatures");
        } else {
            str = null;
        }
        if (TextUtils.isEmpty(str)) {
            str = TagManager.cachedValues.getString("premiumFeatures", "{'FCP-A':'yes'}");
        }
        if (LicenseManager.isInitialized() && TagManager.initialized) {
            PrefsUtil.putString3(TagManager.cachedValues, "premiumFeatures", str);
        }
        return str;
    }

    /**
     * Queues a ChannelEnabler for this overlay's feature key to run when the tag manager is ready;
     * refreshSettings goes through here too.
     */
    @Override
    public void refreshFeatures() {
        TagManager.runWhenReady(new ChannelEnabler(getFeatureKey()), null);
    }

    /**
     * Reads the flag "enable_channel_" plus the feature key from the "enable_channel_preference"
     * preferences, and a missing key counts as enabled. For example, with feature key
     * "fileman_kyocera" and that flag false, the result is true. Any throwable is logged and
     * treated as not disabled.
     */
    @Override
    public boolean isChannelDisabled() {
        String featureKey = getFeatureKey();
        boolean disabled = false;
        boolean initialized = TagManager.initialized;
        try {
            if (!PrefsUtil.getPrefs("enable_channel_preference").getBoolean("enable_channel_" + featureKey, true)) {
                disabled = true;
            }
            return disabled;
        } catch (Throwable th) {
            Debug.logException(th);
            return false;
        }
    }

    /**
     * Both flags read cached tag booleans that default to false; ManagedOverlayBase pins
     * isForcedPremium to true.
     */
    @Override
    public boolean isForcedPremium() {
        return TagManager.getBooleanCached("forcedPremium", false);
    }

    @Override
    public boolean isTrialVersion() {
        return TagManager.getBooleanCached("trialVersion", false);
    }

    @Override
    public boolean isKyoceraFeatured() {
        return this instanceof KyoceraFeaturedOverlay;
    }

    @Override
    public boolean supportsPurchase() {
        return !(this instanceof AndroidTvOverlay);
    }

    @Override
    public boolean isEnabledForDevice() {
        return true;
    }

    /**
     * Returns a market link here; getOfficeAppUrl passes it on, and HiteVisionOverlay overrides it
     * to return an installed package name.
     */
    @Override
    public String getAppPackage() {
        return "market://details?id=com.fenlerel.office&referrer=utm_source%%3DfileCommander";
    }

    /**
     * PrestigioOverlay overrides this to 0.
     */
    @Override
    public int getDefaultDays() {
        return 1;
    }

    /**
     * Updates are off for CatOverlay by type; KyoceraFeaturedOverlay overrides this to false as
     * well.
     */
    @Override
    public boolean supportsUpdates() {
        return !(this instanceof CatOverlay);
    }

    /**
     * getUpdatesUrl returns this same template with its placeholders unfilled.
     */
    @Override
    public String getMarketUrl() {
        return "market://details?id=com.fenlerel.fileman&referrer=utm_source%3D{UTM_SOURCE}%26utm_campaign%3D{UTM_CAMPAIGN}";
    }

    @Override
    public boolean showsFeatureTour() {
        return true;
    }

    @Override
    public String getFacebookGroupUrl() {
        return "https://www.facebook.com/groups/000000000000000/about/";
    }

    /**
     * False here only for AndroidTvOverlay; the Bazaar, HiteVision and KyoceraFeatured overlays
     * override it to false. That also turns off isInstallOfferEnabled for them.
     */
    @Override
    public boolean hasMarketLink() {
        return !(this instanceof AndroidTvOverlay);
    }

    @Override
    public boolean isDismissible() {
        return true;
    }

    /**
     * False only for PrestigioOverlay instances.
     */
    @Override
    public boolean isNotQuickAccess() {
        return !(this instanceof PrestigioOverlay);
    }

    @Override
    public String getMsgsRegUrl() {
        return "market://details?id=com.fenlerel.msgsreg&referrer=utm_source%%3DfileCommander";
    }

    /**
     * KyoceraFeaturedOverlay has no ads option, and isRemoveAdsEnabled follows this.
     */
    @Override
    public boolean hasAdsOption() {
        return !(this instanceof KyoceraFeaturedOverlay);
    }

    @Override
    public boolean canShowNotification() {
        return true;
    }

    @Override
    public String getMobiScannerUrl() {
        return "market://details?id=com.fenlerel.mobiscanner&referrer=utm_source%%3DfileCommander";
    }

    @Override
    public boolean supportsShare() {
        return !(this instanceof AndroidTvOverlay);
    }

    @Override
    public boolean isSonyDevice() {
        return this instanceof SonyUpdateCenterOverlay;
    }

    @Override
    public String getUbReaderUrl() {
        return "market://details?id=com.fenlerel.ubreader_west&referrer=utm_source%%3DfileCommander";
    }

    @Override
    public boolean supportsPromo() {
        return !(this instanceof AndroidTvOverlay);
    }

    @Override
    public boolean supportsSubscription() {
        return !(this instanceof KyoceraFeaturedOverlay);
    }

    @Override
    public boolean supportsFeedback() {
        return !(this instanceof AndroidTvOverlay);
    }

    /**
     * External links and side-loading are both blocked by type for CafeBazaarOverlay only;
     * CafeBazaarPremiumOverlay turns them off through its own overrides.
     */
    @Override
    public boolean allowsExternalLink() {
        return !(this instanceof CafeBazaarOverlay);
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    /**
     * The base answer is true only for AlcatelOverlay; the other free overlays override this to
     * true.
     */
    @Override
    public boolean isFreeEdition() {
        return this instanceof AlcatelOverlay;
    }

    /**
     * No-op lifecycle hooks; ManagedOverlayBase uses them to save and restore licence state.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public String getAquaMailUrl() {
        return "market://details?id=org.kman.AquaMail&referrer=utm_source%%3DFileCommander%%26utm_medium%%3DessentialApps";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean canShowBanner() {
        return true;
    }

    @Override
    public boolean allowsSideLoad() {
        return !(this instanceof CafeBazaarOverlay);
    }

    @Override
    public String getAppName() {
        return getFeatureKey();
    }

    @Override
    public String getChannel() {
        return getAppName();
    }

    @Override
    public String getTestActivationFeatures() {
        return "{}";
    }

    @Override
    public boolean isEncryptionEnabled() {
        return true;
    }

    /**
     * Chats follow share support and isChatFeatureOn follows chats, so AndroidTvOverlay ends up
     * with chats off through two levels of delegation.
     */
    @Override
    public boolean isChatsEnabled() {
        return supportsShare();
    }

    @Override
    public boolean isChatFeatureOn() {
        return isChatsEnabled();
    }

    @Override
    public boolean isHelpEnabled() {
        return supportsFeedback();
    }

    /**
     * Follows supportsPurchase, so upgrades are off for AndroidTvOverlay and
     * KyoceraFeaturedOverlay.
     */
    @Override
    public boolean isUpgradeAvailable() {
        return supportsPurchase();
    }

    @Override
    public boolean isLoginEnabled() {
        return true;
    }

    /**
     * Sync follows login, so an override of isLoginEnabled also switches sync.
     */
    @Override
    public boolean isSyncEnabled() {
        return isLoginEnabled();
    }

    @Override
    public boolean isRemoveAdsEnabled() {
        return hasAdsOption();
    }

    @Override
    public boolean knowsNoCC() {
        return false;
    }

    /**
     * True only for KyoceraFeaturedOverlay and its subclasses.
     */
    @Override
    public boolean shouldTrackActivation() {
        return isKyoceraFeatured();
    }

    /**
     * Null when the tag has no value and nothing else supplies one.
     */
    @Override
    public String getSupportEmail() {
        return TagManager.getStringWithFallback("supportEmail", null);
    }

    @Override
    public int getPurchaseCount() {
        return TagManager.getInt("purchaseCount", 0);
    }

    @Override
    public String getOfficeAppUrl() {
        return getAppPackage();
    }

    @Override
    public String getUbreaderAppUrl() {
        return getUbReaderUrl();
    }

    @Override
    public String getBetaTestingGroupUrl() {
        return getFacebookGroupUrl();
    }

    @Override
    public String getUpdatesUrl() {
        return getMarketUrl();
    }

    /** Install offers lead to the store, so only channels with market links make them. */
    @Override
    public boolean isInstallOfferEnabled() {
        return hasMarketLink();
    }

    @Override
    public boolean isPushNotificationsSupported() {
        return canShowNotification();
    }

    @Override
    public boolean isGoogleDriveEnabled() {
        return true;
    }

    @Override
    public int getUseOfficeDefault() {
        return 0;
    }

    @Override
    public int getIapRequestCode() {
        return 1156;
    }

    @Override
    public void refreshSettings() {
        refreshFeatures();
    }

    /**
     * KyoceraFeaturedOverlay overrides this to false.
     */
    @Override
    public boolean isLicensed() {
        return true;
    }
}
