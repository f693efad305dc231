/*
 * Gathers static helpers for monetization decisions: eligibility checks for promos, banners and
 * trial popups, grace-period tests against platform usage dates, product-config lookup from tag
 * values with built-in defaults, and URL building that adds app or tracking parameters. Most
 * methods read shared state through PrefsUtil preferences, TagManager values, OverlayConfig and
 * the LicenseManager singleton, so their answers change whenever those sources change. The
 * bulk-features cache lives in two preference files, one for signed-in and one for signed-out use,
 * and clearing it empties both. The wear-out checks keep the last show time in the
 * prefsGoPremiumTrial preferences and compare the elapsed time against a tag-configured timer.
 */
package com.fenlerel.monetization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.fenlerel.android.ads.AdvertisingApi;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.beans.PlatformsInfo;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.connect.client.utils.ConnectLog;
import com.fenlerel.filemano.R;
import com.fenlerel.login.ILogin;
import com.fenlerel.registration2.types.LicenseLevel;

import com.fenlerel.util.IoUtils;
import app.core.KnownAppPackages;
import app.billing.purchase.LicenseManager;
import app.config.ServerAddress;
import app.connect.api.ProfileApi;
import connect.login.ConnectConfig;
import app.core2.BaseApplication;
import app.ads.AdUtils;
import app.share.picker.DeviceUtils;
import app.connect.api.ApiCall;
import app.login.ApiCallback;
import app.login.ResultHolder;
import app.login.PrefUtils;
import app.overlay.api.OverlayConfig;
import prefs.sync.PrefsUtil;
import app.actions.OverlayManager;
import app.tags.TagManager;
import app.eula.EulaUtils;
import app.logging.Logger2;
import net.ixrino.NetworkUtils;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.web.WebIapActivity2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIBuilder;

public class MonetizationUtils {
    public static boolean enabled = true;

    /**
     * Shared by every caller; the static block sets it to fade from full to half opacity over 500
     * ms, reversing and repeating without end, so starting it on one view and then another affects
     * both.
     */
    public static AlphaAnimation blinkAnimation;

    /**
     * With LruCache's default size of one per entry, this holds at most five bitmaps and evicts
     * the least recently used when a sixth is added.
     */
    public static LruCache<Integer, Bitmap> bitmapCache = new LruCache<>(5);

    static {
        blinkAnimation = new AlphaAnimation(1.0f, 0.5f);
        blinkAnimation.setInterpolator(new FastOutSlowInInterpolator());
        blinkAnimation.setDuration(500);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);

        // The receiver is registered only when connect overrides exist and logs are enabled; a
        // broadcast with the action drop-cache then clears both bulk-features caches.
        if (ConnectConfig.hasOverrides && BaseApplication.isLogsEnabled()) {
            IntentFilter filter = new IntentFilter("drop-cache");
            BroadcastReceiver br = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    clearBulkFeaturesCache();
                }
            };
            BaseApplication.registerReceiverSafely(br, filter);
        }
    }

    /**
     * Each constant carries the campaign string that getUpdatesUrl substitutes for {UTM_CAMPAIGN},
     * e.g. Card gives UpdateFromCard.
     */
    public enum UpdatesOrigin {
        Notificataion("UpdateNotification"), Settings("UpdateFromSettings"), Card("UpdateFromCard"),
        ConvertDisabledAlertDialog("UpdateFromConvertDeprecated");

        public final String origin;

        UpdatesOrigin(String origin) {
            this.origin = origin;
        }
    }

    /**
     * Decides whether a platform's last-use date meets two optional rules, writing each step to
     * msgLog. A platform with no recorded date fails at once. platformUsedLast needs the time
     * since last use to be at most its period; platformNotUsedLast needs it to be at least its
     * period; when both are given both must pass. A rule that is null or fails to parse is
     * ignored, so with neither rule the result is true. Example: 3 days since use, used-last 7
     * days and not-used-last 1 day both pass, giving true.
     */
    public static boolean isAllowedByGracePeriods(@NonNull StringBuilder msgLog, @NonNull String platform, @NonNull PlatformsInfo platformsInfo,
                                                  @Nullable String platformUsedLast, @Nullable String platformNotUsedLast) {
        boolean ret = true;

        msgLog.append("\n\t->platform=").append(platform);

        Date d = platformsInfo.getPlatforms().get(platform);
        msgLog.append("\n\tlast used: ").append(d);
        if (d == null) {
            msgLog.append("\n\tresult=").append(false);
            return false;
        }
        // Milliseconds since last use; a date in the future gives a negative value, which passes
        // any used-last bound and fails a positive not-used-last bound.
        long timeDiff = new Date().getTime() - d.getTime();

        msgLog.append("\n\ttimediff = ").append(timeDiff);
        if (platformUsedLast != null) {
            long gracePeriod = -1L;
            // -1 stays as the marker when parsing throws; the exception is swallowed, so a
            // malformed period only switches off this rule instead of failing the check.
            try {
                gracePeriod = GracePeriodUnit.parsePeriod(platformUsedLast);
            } catch (Throwable t) {
            }

            if (gracePeriod != -1L) {
                msgLog.append("\n\t\t").append(timeDiff).append(" <= ").append(gracePeriod).append("(").append("platformUsedLast=").append(platformUsedLast).append(") = ");

                if (timeDiff <= gracePeriod) {
                    msgLog.append(true);
                } else {
                    msgLog.append(false);
                    ret = false;
                }
            }
        }

        msgLog.append("\n\t\tand");
        if (platformNotUsedLast != null) {
            long gracePeriod = -1L;
            // Same parse-or-ignore handling as the used-last rule, so each rule can drop out on
            // its own.
            try {
                gracePeriod = GracePeriodUnit.parsePeriod(platformNotUsedLast);
            } catch (Throwable t) {
            }

            if (gracePeriod != -1L) {
                msgLog.append("\n\t\t").append(timeDiff).append(" >= ").append(gracePeriod).append("(").append("platformNotUsedLast=").append(platformNotUsedLast).append(") = ");

                if (timeDiff >= gracePeriod) {
                    msgLog.append(true);
                } else {
                    msgLog.append(false);
                    ret = false;
                }
            }
        }

        msgLog.append("\n\tresult = ").append(ret);
        return ret;
    }

    /**
     * Sends the profile metadata gdpr=true only with a strict network, a signed-in user and the
     * GDPR dialog already shown, and only while PrefUtils reports userName_gdpr=true as not sent.
     * On success the callback stores that key and value in the data_sent personal preferences;
     * errors are ignored, so nothing is recorded for a failed call.
     */
    public static void sendGdprConsent() {
        if (!NetworkUtils.isStrictNetworkAvailable())
            return;

        final ILogin login = BaseApplication.getLoginService();
        if (login.isSignedIn() && isGdprDialogShown()) {
            if (!PrefUtils.isValueSent(login.getUserName() + "_gdpr", "true")) {
                ProfileApi profileApi = BaseApplication.getLoginService().getAccount();
                if (profileApi != null) {
                    HashMap<String, String> metadataMap = new HashMap<>();
                    metadataMap.put("gdpr", "true");
                    ResultHolder<Void> apiCall = profileApi.saveMetadata(metadataMap);
                    ApiCallback<Void> callback = new ApiCallback<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            String key = login.getUserName() + "_gdpr";
                            if (!TextUtils.isEmpty("true")) {
                                PrefsUtil.putString3(PrefsUtil.openPersonalPrefs("data_sent"), key, "true");
                            }
                        }

                        @Override
                        public void onError(ApiException exception) {
                        }
                    };
                    // Runs the request asynchronously on the call's executor
                    ApiCall<Void> call = (ApiCall<Void>) apiCall;
                    call.executor.execute(new ApiCall.CallbackTask(call, callback));
                }
            }
        }
    }

    /**
     * Stores the given level only when it ranks above the stored one in LicenseLevel's enum order,
     * so the stored value can only rise. With nothing stored the comparison is made against free.
     */
    public static void updateHighestLicenseLevel(LicenseLevel licenseLevel) {
        String holderType = getHighestLicenseLevel();
        int compare = licenseLevel.compareTo(LicenseLevel.fromString(holderType));
        if (compare > 0) {
            PrefsUtil.putString2("prefsHighestLicenseLevel", "highestLicenseLevel", licenseLevel.name());
            Logger2.log(3, "updatingLicenseLevel", "highestLicenseLevel: " + licenseLevel.name());
        }
    }

    /**
     * Returns the stored enum name, or free when none has been saved yet.
     */
    public static String getHighestLicenseLevel() {
        return PrefsUtil.getPrefs("prefsHighestLicenseLevel").getString("highestLicenseLevel", "free");
    }

    public static void setWelcomePremiumShown(boolean shown) {
        PrefsUtil.putBoolean2("notify_welcome_premium_prefs_name", "show_welcome_premium_key", shown);
    }

    /**
     * All four gates must pass: a version code of at most 17500, an accepted EULA, promos allowed
     * by ActivityUtils, and the GDPR dialog not yet shown.
     */
    public static boolean isPromoEligible() {
        if (DialogUtils.getVersionCode() > 17500)
            return false;

        if (!EulaUtils.isAccepted()) {
            return false;
        }

        if (!ActivityUtils.isPromoAllowed())
            return false;

        if (MonetizationUtils.isGdprDialogShown())
            return false;

        return true;
    }

    /**
     * Hidden for one specific overlay app name, for operator builds and for premium-with-ace
     * licenses; otherwise shown only when the overlay supplies the featured app URL or a package
     * from that app's known list is installed.
     */
    public static boolean isFeaturedPromoVisible() {
        if ("fileman_kyocera_featured".equalsIgnoreCase(OverlayConfig.getAppName()))
            return false;

        if (VersionCompatibilityUtils.isOperatorBuild())
            return false;

        if (LicenseManager.getInstance().hasPremiumWithAce())
            return false;

        if (OverlayConfig.getAquaMailUrl() == null && ActivityUtils.findInstalledPackage(
                KnownAppPackages.AQUAMAIL_PACKAGES, -1) == null)
            return false;

        return true;
    }


    /**
     * Available only without a premium-with-ace license and only when a package from the file
     * manager list is installed.
     */
    public static boolean isLocalOfferAvailable() {
        if (LicenseManager.getInstance().hasPremiumWithAce())
            return false;

        if (ActivityUtils.findInstalledPackage(KnownAppPackages.getFileManagerPackages(), -1) == null) {
            OverlayConfig.getNullUrl();
            return false;
        }

        return true;
    }

    /**
     * Clears the signed-in and the signed-out cache files, so no copy survives whichever sign-in
     * state wrote it.
     */
    public static void clearBulkFeaturesCache() {
        ConnectLog.log("clear cache for com.fenlerel.connect.common.api.Payments.getBulkFeatures");
        PrefsUtil.clearPrefs(getBulkFeaturesPrefs(true));
        PrefsUtil.clearPrefs(getBulkFeaturesPrefs(false));
    }

    /**
     * The monetization data a license sync reads again: the cached bulk features.
     */
    public static void resetData() {
        clearBulkFeaturesCache();
    }

    /**
     * Same gates as isFeaturedPromoVisible, except that the last one needs the overlay's reader
     * app URL or an installed package from the reader list.
     */
    public static boolean shouldShowFeaturedBanner() {
        if ("fileman_kyocera_featured".equalsIgnoreCase(OverlayConfig.getAppName()))
            return false;

        if (VersionCompatibilityUtils.isOperatorBuild())
            return false;

        if (LicenseManager.getInstance().hasPremiumWithAce())
            return false;

        if (OverlayConfig.getUbreaderAppUrl() == null && ActivityUtils.findInstalledPackage(KnownAppPackages.UBREADER_PACKAGES, -1) == null)
            return false;

        return true;
    }

    /**
     * Both must hold: the overlay's banner provider code must match and the adMostDebug tag must
     * be set.
     */
    public static boolean isBannerAdMostEnabled() {
        return OverlayConfig.getAdProvider(AdvertisingApi.AdType.BANNER) == 8
                && TagManager.getBoolean("adMostDebug");
    }

    /**
     * True only for TV mode on a platform below Android 7.0 (API 24).
     */
    public static boolean isLegacyDevice() {
        return DeviceUtils.isTelevisionMode() && Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }


    /**
     * A price starting with USD has "USD " replaced by "$", e.g. "USD 4.99" becomes "$4.99", while
     * "USD4.99" without the space comes back unchanged. Any other price is put on its own line
     * when sparseVoice is set. A null price throws.
     */
    public static String formatPrice(String price, boolean sparseVoice) {
        if (price.startsWith("USD"))
            price = price.replace("USD ", "$");
        else if (sparseVoice)
            price = "\n" + price;

        return price;
    }

    /**
     * Reads the cache file that matches the current sign-in state; when no time is stored the
     * current time is returned, so an empty cache reports itself as just updated.
     */
    public static long getBulkFeaturesLastUpdated() {
        boolean isSignIn = BaseApplication.getLoginService().isSignedIn();
        return getBulkFeaturesPrefs(isSignIn).getLong("getBulkFeaturesCacheLastUpdated", System.currentTimeMillis());
    }

    /**
     * The file name ends with the boolean, giving getBulkFeaturesSyncCachetrue in personal prefs
     * and getBulkFeaturesSyncCachefalse in the shared ones.
     */
    public static SharedPreferences getBulkFeaturesPrefs(boolean signIn) {
        return signIn ? PrefsUtil.openPersonalPrefs("getBulkFeaturesSyncCache" + signIn) : PrefsUtil.getPrefs("getBulkFeaturesSyncCache" + signIn);
    }

    /**
     * Falls back to the trial popup config when the notification tag gives no value.
     */
    public static String getNotificationConfig() {
        return TagManager.getStringWithFallback("in-app-config-feature-notification", getTrialPopupConfig());
    }

    /**
     * Keeps the largest size that ActivityUtils.parseSize returns across all in-app results; an
     * empty map, or sizes that never parse above 0, give 0.
     */
    public static long getMaxStorageSize(Payments.BulkFeatureResult bulkFeatureResult) {
        long maxStorageSize = 0;

        Map<String, Payments.FeaturesResult> inapps = bulkFeatureResult.getInapps();
        for (Map.Entry<String, Payments.FeaturesResult> inapp : inapps.entrySet()) {
            Payments.FeaturesResult result = inapp.getValue();
            String s = result.getStorageSize();
            long storageSize = ActivityUtils.parseSize(s);
            if (storageSize > maxStorageSize)
                maxStorageSize = storageSize;
        }

        return maxStorageSize;
    }

    public static float getTotalStorageGb() {
        // Divides a byte count by 1,073,741,824 in float arithmetic, e.g. 5,368,709,120 bytes
        // gives 5.0.
        return LicenseManager.getInstance().pricingPlan.totalStorage / (float) (1024 * 1024 * 1024);
    }

    public static float getFreeCloudStorage() {
        return getTotalStorageGb();
    }

    /**
     * The product config of a promo, as getPromoPopupConfig gives it.
     */
    public static String getSkuFor(String promo) {
        return getPromoPopupConfig(promo);
    }

    /**
     * Maps a promo id, ignoring case, to the tag holding its product config, falling back to the
     * trial popup config when the tag gives no value; unknown ids use in-app-config. The two
     * personal promos instead push a temporary promo tag value, read in-app-config under it, then
     * push the previous value back. The restore must come after the read, or later readers of
     * promo would keep seeing the temporary value.
     */
    @NonNull
    public static String getPromoPopupConfig(String promo) {
        String tag;
        if ("promo_popup_unused_files".equalsIgnoreCase(promo)) {
            tag = "in-app-config-promo-30-popup";
        } else if ("promo_popup_50_gb_notification".equalsIgnoreCase(promo)) {
            tag = "in-app-config-promo-5gb-popup";
        } else if ("promo_popup_3_months".equalsIgnoreCase(promo)) {
            tag = "in-app-config-promo-3-months";
        } else if ("promo_popup_personal_notification".equalsIgnoreCase(promo)) {
            String standardPromo = TagManager.getString("promo");
            TagManager.pushString("promo", "go_premium_50_off");
            String inAppConfig = TagManager.getStringWithFallback("in-app-config", getTrialPopupConfig());
            TagManager.pushString("promo", standardPromo);
            return inAppConfig;
        } else if ("promo_popup_personal".equalsIgnoreCase(promo)) {
            String standardPromo = TagManager.getString("promo");
            TagManager.pushString("promo", "go_personal_50_off");
            String inAppConfig = TagManager.getStringWithFallback("in-app-config", getTrialPopupConfig());
            TagManager.pushString("promo", standardPromo);
            return inAppConfig;
        } else {
            tag = "in-app-config";
        }
        return TagManager.getStringWithFallback(tag, getTrialPopupConfig());
    }

    /**
     * The title gets medium sans-serif at 1.1x on tablets or 1.25x elsewhere, then a newline and a
     * half-size blank line that gives a smaller gap before the message. Both spans are set before
     * anything is appended, so they cover only the title text.
     */
    public static CharSequence buildTitledMessage(String title, String message, boolean isTablet) {
        SpannableStringBuilder westBankAds = new SpannableStringBuilder(title);
        westBankAds.setSpan(new TypefaceSpan("sans-serif-medium"), 0, westBankAds.length(), 0);
        westBankAds.setSpan(new RelativeSizeSpan(isTablet ? 1.1f : 1.25f), 0, westBankAds.length(), 0);
        westBankAds.append("\n");

        SpannableStringBuilder smallBreak = new SpannableStringBuilder("\n");
        smallBreak.setSpan(new RelativeSizeSpan(0.5f), 0, smallBreak.length(), 0);
        westBankAds.append(smallBreak);

        westBankAds.append(message);
        return westBankAds;
    }

    /**
     * The default product string depends on the IAP provider code: 0 and 10 each have their own
     * and every other code shares a third. The in-app-config-trial-popup tag overrides the
     * default. Each default has the form productId|TYPE_YEARLY_ONLY.
     */
    @NonNull
    public static String getTrialPopupConfig() {
        int iapProvider = OverlayConfig.getIapProvider();
        String defaultConfig;
        if (iapProvider == 0) {
            defaultConfig = "com.fenlerel.office.premiumconvert.trial7dy0dm_v2|TYPE_YEARLY_ONLY";
        } else if (iapProvider == 10) {
            defaultConfig = "com.fenlerel.office.premiumconvert.huawei.trial7d|TYPE_YEARLY_ONLY";
        } else {
            defaultConfig = "com.fenlerel.office.premium.7trial|TYPE_YEARLY_ONLY";
        }

        return TagManager.getStringWithFallback("in-app-config-trial-popup", defaultConfig);
    }

    /**
     * Placeholders are filled only when the URL contains {UTM_SOURCE}; a {UTM_CAMPAIGN} in a URL
     * without it is left as is. The source comes from the license checker and the campaign from
     * origin. An exception during substitution is printed and the URL is returned with whatever
     * was replaced so far.
     */
    public static String getUpdatesUrl(UpdatesOrigin origin) {
        // The overlay's own updates URL is the fallback when the updatesUrl tag has no value; the
        // cast requires OverlayConfig.settings to be an OverlayManager.
        String retStr = TagManager.getStringWithFallback("updatesUrl", ((OverlayManager) OverlayConfig.settings).getOverlay().getUpdatesUrl());
        String utmSourceString = getUtmSource();
        if (!TextUtils.isEmpty(retStr) && retStr.contains("{UTM_SOURCE}")) {
            try {
                retStr = retStr.replace("{UTM_SOURCE}", utmSourceString);
                retStr = retStr.replace("{UTM_CAMPAIGN}", origin.origin);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return retStr;
    }

    public static String getTrialIAP() {
        return getTrialPopupConfig();
    }

    public static String getUpdateUrl(UpdatesOrigin origin) {
        return getUpdatesUrl(origin);
    }

    @NonNull
    public static String getUtmSource() {
        return LicenseManager.getInstance().getLicenseChecker().getUtmSourceString();
    }

    /**
     * Builds an intent for WebIapActivity2 that loads the product redirect page with app params
     * added, in portrait on phones and with a progress bar. If adding the params throws, the
     * assert is reported and the plain URL is loaded instead.
     */
    public static Intent createWindowsPromoIntent(String trackingId) {
        Context ctx = BaseApplication.get();
        Intent i = new Intent(ctx, WebIapActivity2.class);
        String defaultUrl = ServerAddress.getMsApplicationsContextPath("/pageredirect?product=WindowsPromoAndroidOS");
        String url = defaultUrl;
        try {
            url = addAppParams(url) + "";
        } catch (Throwable e) {
            String errorMsg = "Original URL:" + url;
            Debug.handleAssert(false, false, e, errorMsg);
        }
        i.putExtra("fragment_key", "custom_notification_fragment");
        i.putExtra("uri_to_load", url);
        i.putExtra("title", ctx.getString(R.string.windows_os_ad_nd_title));
        i.putExtra("show_progress_bar", true);
        i.putExtra("use_only_portrait_on_phones", true);
        i.putExtra("trackingID", trackingId);
        return i;
    }

    /**
     * The redirect page of a product (as the Windows promo uses), with the app params when they
     * can be added.
     */
    public static String getLink(String product) {
        String url = ServerAddress.getMsApplicationsContextPath("/pageredirect?product=" + product);
        try {
            return addAppParams(url).toString();
        } catch (URISyntaxException e) {
            return url;
        }
    }

    /**
     * Adds version, language and channel query parameters only when the URL has no parameter of
     * that name, so values already in the URL win. Version is the version code with ".0" appended,
     * e.g. 17500 becomes 17500.0. The map is used only to test which names exist. Throws
     * URISyntaxException when the URL can't be parsed.
     */
    public static URI addAppParams(String url) throws URISyntaxException {
        URIBuilder builder = new URIBuilder(url);

        Map<String, String> params = new HashMap<>();
        for (NameValuePair nvp : builder.getQueryParams()) {
            params.put(nvp.getName(), nvp.getValue());
        }

        String version = DialogUtils.getVersionCode() + ".0";
        String language = DialogUtils.getLanguage();
        String channel = OverlayConfig.getAppName();

        if (!params.containsKey("version")) {
            builder.addParameter("version", version);
            params.put("version", version);
        }

        if (!params.containsKey("language")) {
            builder.addParameter("language", language);
            params.put("language", language);
        }

        if (!params.containsKey("channel")) {
            builder.addParameter("channel", channel);
            params.put("channel", channel);
        }

        return builder.build();
    }

    /**
     * The unit is d, m or y, ignoring case, and picks the matching plural resource, with amount as
     * both the quantity and the format argument. Any other unit throws
     * UnsupportedOperationException.
     */
    public static String getPeriodString(String periodUnit, int amount) {
        String ret;
        if (periodUnit.equalsIgnoreCase("d")) {
            ret = BaseApplication.get().getResources().getQuantityString(R.plurals.days_plurals, amount, amount); // Ex: 7 Days
        } else if (periodUnit.equalsIgnoreCase("m")) {
            ret = BaseApplication.get().getResources().getQuantityString(R.plurals.go_premium_popup_month_plurals, amount, amount); // Ex: 1 Month
        } else if (periodUnit.equalsIgnoreCase("y")) {
            ret = BaseApplication.get().getResources().getQuantityString(R.plurals.years_plurals, amount, amount); // Ex: 1 Year
        } else {
            throw new UnsupportedOperationException();
        }
        return ret;
    }

    @Nullable
    public static String appendUtmParams(String url, String campaign) {
        if (TextUtils.isEmpty(url))
            return url;
        Uri uri = Uri.parse(url);
        String ref = uri.getQueryParameter("referrer");
        Uri refUri = null;
        if (ref == null) {
            // Keeps scheme, host and path but only the two UTM parameters; just its query is used
            // below.
            refUri = uri.buildUpon().clearQuery().encodedQuery(null).appendQueryParameter("utm_source", getUtmSource()).appendQueryParameter("utm_campaign", campaign).build();
        }

        Uri.Builder builder = uri.buildUpon();
        builder.clearQuery();

        // Each name is re-added with only its first value, so a parameter repeated in the URL ends
        // up with a single entry.
        for (String paramName : uri.getQueryParameterNames()) {
            if ("referrer".equals(paramName) && ref == null) {
                continue;
            }

            builder.appendQueryParameter(paramName, uri.getQueryParameter(paramName));
        }

        if (ref == null) {
            builder.appendQueryParameter("referrer", refUri.getQuery());
        }

        return builder.build().toString();
    }

    /**
     * Returns false and leaves the stream open for any 2xx code; otherwise closes the stream
     * quietly and returns true. If getResponseCode throws, the code stays 0 and counts as bad. The
     * connection must be an HttpURLConnection or the cast throws.
     */
    public static boolean closeIfBadResponse(URLConnection urlConnection, InputStream stream) {
        HttpURLConnection connection = (HttpURLConnection) urlConnection;
        int responseCode = 0;
        try {
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (responseCode / 100 == 2) {
            return false;
        }
        IoUtils.closeQuietly(stream);
        return true;
    }

    public static boolean isGdprDialogShown() {
        return PrefsUtil.getPrefs("gdpr_update_dialog").getBoolean("gdpr_update_dialog_displayed", false);
    }

    /**
     * Partner pro and partner premium builds are excluded; otherwise it needs the free level, an
     * allowed upgrade and the musicPlayerIsPremium tag, which defaults to false.
     */
    public static boolean isMusicPlayerPremiumEligible() {
        if (VersionCompatibilityUtils.isPartnerPro() || VersionCompatibilityUtils.isPartnerPremium()) {
            return false;
        }
        LicenseLevel licenseLevel = LicenseManager.getInstance().pricingPlan.licenseLevel;
        boolean canUpdgrade = LicenseManager.getInstance().getLicenseChecker().canUpgradeToPremium();
        return licenseLevel == LicenseLevel.free && canUpdgrade &&
                TagManager.getBooleanOrDefault("musicPlayerIsPremium", false);
    }

    /**
     * The timer comes from additionalTrialPopupWearOutTimer, replaced by a per-source tag when
     * mimeType names video, images or delete and that tag is non-empty. A negative value, as with
     * the -1 default, disables the popup; 0 always shows it; a positive value shows it once the
     * time since the stored start exceeds the value times 86,400,000 ms. Example: 0.5 means
     * 43,200,000 ms, so a start 50,000,000 ms ago returns true. isLaunched saves now as the new
     * start, and only when the popup is due.
     */
    public static boolean checkAdditionalTrialPopup(boolean isLaunched, String mimeType) {
        SharedPreferences prefs = PrefsUtil.getPrefs("prefsGoPremiumTrial");
        float hours_trial = TagManager.getFloat("additionalTrialPopupWearOutTimer", -1);
        if ("AdditionalTrialFromVideo".equals(mimeType) &&
                !TextUtils.isEmpty(TagManager.getStringWithFallback("additionalTrialFromVideoPopupWearOutTimer", null))) {
            hours_trial = TagManager.getFloat("additionalTrialFromVideoPopupWearOutTimer", -1);
        }
        if ("AdditionalTrialFromImages".equals(mimeType) &&
                !TextUtils.isEmpty(TagManager.getStringWithFallback("additionalTrialFromImagesPopupWearOutTimer", null))) {
            hours_trial = TagManager.getFloat("additionalTrialFromImagesPopupWearOutTimer", -1);
        }
        if ("AdditionalTrialFromDelete".equals(mimeType) &&
                !TextUtils.isEmpty(TagManager.getStringWithFallback("additionalTrialFromDeletePopupWearOutTimer", null))) {
            hours_trial = TagManager.getFloat("additionalTrialFromDeletePopupWearOutTimer", -1);
        }

        if (hours_trial < 0)
            return false;

        if (hours_trial == 0)
            return true;

        long launchedTimestamp = prefs.getLong("additionalLaunchedTimestamp", 0);
        // With no stored start the value is 0, so the first positive-timer check passes.
        boolean timestamPopUp = System.currentTimeMillis() - launchedTimestamp > (hours_trial * (24 * 60 * 60 * 1000));
        if (timestamPopUp && isLaunched)
            PrefsUtil.putLong2("prefsGoPremiumTrial", "additionalLaunchedTimestamp", System.currentTimeMillis());
        return timestamPopUp;
    }

    /**
     * Needs refreshed overlay settings, enabled ads and at least one ad, then applies the same
     * wear-out rule as checkAdditionalTrialPopup using initialSplashWearOutTimer and the
     * initialSplashTimestamp start. isTimestampUpdate saves now as the new start only when the
     * popup is due.
     */
    public static boolean checkInitialSplashPopup(boolean isTimestampUpdate) {
        if (!OverlayConfig.refreshSettings()) {
            return false;
        }

        if (!AdUtils.isAdsEnabled()) {
            return false;
        }

        OverlayConfig.isSubscriptionActive();

        if (!AdUtils.hasAnyAd()) {
            return false;
        }


        SharedPreferences prefs = PrefsUtil.getPrefs("prefsGoPremiumTrial");
        float hours_trial = TagManager.getFloat("initialSplashWearOutTimer", -1);
        if (hours_trial < 0)
            return false;

        if (hours_trial == 0)
            return true;

        long launchedTimestamp = prefs.getLong("initialSplashTimestamp", 0);
        boolean timestamPopUp = System.currentTimeMillis() - launchedTimestamp > (hours_trial * (24 * 60 * 60 * 1000));
        if (timestamPopUp && isTimestampUpdate) {
            PrefsUtil.putLong2("prefsGoPremiumTrial", "initialSplashTimestamp", System.currentTimeMillis());

            long timeStamp = System.currentTimeMillis();
            prefs.edit().putLong("initialSplashTimestamp", timeStamp).apply();
        }
        return timestamPopUp;
    }


    /**
     * True when the overlay defines a support email or any package from the office list is
     * installed.
     */
    public static boolean hasPendingPromo() {
        if (OverlayConfig.getSupportEmail() != null)
            return true;

        if (ActivityUtils.findInstalledPackage(
                KnownAppPackages.getOfficePackages(), -1) != null)
            return true;

        return false;
    }


    /**
     * Maps an action source code to its name; codes not listed, including 5 to 9, give an empty
     * string.
     */
    @NonNull
    public static String getActionSourceName(int actionSource) {
        switch (actionSource) {
            case 0:
                return "ActionBarRecentFiles";
            case 2:
                return "ActionBarOpen";
            case 3:
                return "OverflowMenu";
            case 13:
                return "FABScan";
            case 10:
                return "ScanToPDF";
            case 11:
                return "ScanToWord";
            case 12:
                return "ScanToExcel";
            case 4:
                return "BrowseWithFC";
            case 1:
                return "SampleFile";
            default:
                return "";
        }
    }
}
