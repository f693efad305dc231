/*
 * Static helpers for the premium purchase flow, keyed by an integer store provider id that is
 * either passed in or read from OverlayConfig. They warm a price cache, check whether a purchase
 * already exists, and build the matching PurchaseHandler. Some providers are reached only through
 * class names resolved by reflection. Other helpers choose which premium screen to open for a
 * feature tag, choose a message resource, build styled price text and name the current store. No
 * instance state is kept; the only shared state is the four ComponentName constants, which are
 * built once from the application context.
 */
package app.iap.web;

import android.content.ComponentName;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.filemano.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.types.PremiumFeatures;

import app.core2.BaseApplication;
import app.errors.ErrorUtils;
import app.logging.Logger2;
import app.overlay.api.OverlayConfig;
import app.tags.TagManager;
import app.billing.purchase.GooglePlayInAppBilling;
import app.billing.purchase.IapConfig;
import app.billing.purchase.LicenseManager;
import app.billing.purchase.ListenerForwarder;
import app.billing.purchase.ListenerNotifiers;
import app.billing.purchase.SubscriptionProduct;
import connect.login.RemoteConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PurchaseHelper {

    /**
     * Built from the application context when the class loads, so BaseApplication.get() must
     * already return a context the first time this class is used. getGoPremiumComponent returns
     * one of these four.
     */
    public static final ComponentName goPremiumFeatureComponent = new ComponentName(
            BaseApplication.get(),
            "com.fenlerel.files.GoPremium.GoPremiumFCFeature");
    public static final ComponentName monthYearBottomSheetComponent = new ComponentName(
            BaseApplication.get(),
            "com.fenlerel.files.GoPremium.GoPremiumFCMonthYearBottomSheet");
    public static final ComponentName subscriptionsComponent = new ComponentName(
            BaseApplication.get(),
            "com.fenlerel.files.GoPremium.GoPremiumFCSubscriptions");
    public static final ComponentName goPremiumComponent = new ComponentName(
            BaseApplication.get(),
            "com.fenlerel.files.GoPremium.GoPremiumFC");

    /**
     * Loads the price for productDef into the provider's cache and reports to the listener.
     * Provider 0 goes through GooglePlayInAppBilling, provider 10 goes through a class looked up
     * by name, and every other provider reports 0 at once without loading anything. The new
     * Exception is created only so it can be logged; it is never thrown.
     */
    public static void cacheIapPrice(@NonNull IapConfig productDef, final int iapProvider, final InAppPurchaseApi.RequestFinishedListener listener) {
        Logger2.logError("GooglePlayInApp",
                "cacheIapPrice " + productDef + " " + getStoreName(iapProvider), new Exception());
        InAppPurchaseApi.SubscriptionPriceRequestExtra extra = new InAppPurchaseApi.SubscriptionPriceRequestExtra();
        // The product definition reaches the provider inside the request extra, not as a separate
        // argument.
        extra.forcedProductDef = productDef;
        if (iapProvider == 0) {
            GooglePlayInAppBilling.getInAppPurchasePrice(new InAppPurchaseApi.PurchaseCallback() {
                @Override
                public void onPricesLoaded(InAppPurchaseApi.PricesByType prices) {
                    // The listener may be null. A successful load reports 0, and a failure passes
                    // the provider's error code through unchanged.
                    if (listener != null) {
                        listener.requestFinished(0);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    if (listener != null) {
                        listener.requestFinished(errorCode);
                    }
                }

                @Override
                public void onPriceUpdated(long timeMS) {
                    // Price-update and expiry events are forwarded to ListenerNotifiers, with this
                    // callback passed as the source.
                    ListenerNotifiers.notifyTimeoutStart(this, timeMS);
                }

                @Override
                public void onSubscriptionExpired(final long finalCacheTimeoutDate) {
                    ListenerNotifiers.notifyTimeoutEnd(this, finalCacheTimeoutDate);
                }
            }, extra);
        } else if (iapProvider == 10) {
            try {
                // Resolved by name when called. A missing class or method, or any exception thrown
                // by the call, is caught and logged, and in that case the listener is not called
                // from here.
                Class<?> huaweiInApp = Class.forName("com.fenlerel.registration2.HuaweiInApp");
                Method getPrice = huaweiInApp.getMethod("getInAppPurchasePrice", new Class[]{InAppPurchaseApi.PurchaseCallback.class, InAppPurchaseApi.SubscriptionPriceRequestExtra.class});
                getPrice.invoke(null, new ListenerForwarder(listener), extra);
            } catch (Throwable th) {
                Debug.logException(th);
            }
        } else {
            // Providers with no cache step here still answer the listener with 0 right away.
            if (listener != null) {
                listener.requestFinished(0);
            }
        }
    }

    /**
     * Same as cacheIapPrice for a single SKU wrapped in a new IapConfig. Because both methods log,
     * one call here writes two log entries.
     */
    public static void cacheIapPriceForSku(String productSku, final int iapProvider, InAppPurchaseApi.RequestFinishedListener listener) {
        Logger2.logError("GooglePlayInApp",
                "cacheIapPrice " + productSku + " " + getStoreName(iapProvider), new Exception());
        cacheIapPrice(new IapConfig(productSku), iapProvider, listener);
    }

    public static void checkIsPurchased(InAppPurchaseApi.RequestFinishedListener listener) {
        // Waits until TagManager is ready, then reads the provider from OverlayConfig at that
        // later moment rather than at call time.
        TagManager.runWhenReady(() -> checkIsPurchasedForStore(listener, OverlayConfig.getIapProvider()), null);
    }

    /**
     * Dispatches on the provider id and ends with listener.requestFinished, called either directly
     * or through the provider's own checkIsPurchased found by class name. Providers 1, 7 and 9
     * first ask GooglePlayInAppBilling to restore purchases and treat a result of 7 as final; any
     * other result moves on to their own check. Some branches call the listener without a null
     * check: providers 0 and 3 when native payments are ignored, and any unlisted provider. The
     * listener must therefore be non-null for those cases.
     */
    public static void checkIsPurchasedForStore(final InAppPurchaseApi.RequestFinishedListener listener, final int iapProvider) {
        if (iapProvider == 0) {
            // When remote config ignores native payments, the in-app premium is unset with type 6
            // (type 8 for provider 3) and result 8 is reported without asking the store.
            if (RemoteConfig.isNativePaymentsIgnored()) {
                LicenseManager.getInstance().unsetPremiumWithInApp(6, true);
                listener.requestFinished(8);
            } else {
                GooglePlayInAppBilling.restorePurchases(listener);
            }
        } else if (iapProvider == 1) {
            GooglePlayInAppBilling.restorePurchases(new InAppPurchaseApi.RequestFinishedListener() {

                @Override
                public void requestFinished(final int result) {
                    // Example: a restore result of 7 is passed on as 7. A result of 8 hands the
                    // original listener to the reflective checker, which then decides the final
                    // result.
                    if (result == 7) {
                        if (listener != null)
                            listener.requestFinished(result);
                    } else {
                        ErrorUtils.invokeReflectiveMethod("checkIsPurchased", listener, "com.fenlerel.registration2.SamsungInApp");
                    }
                }
            });
        } else if (iapProvider == 3) {
            // Same rule as provider 0, but the premium is unset with activation type 8.
            if (RemoteConfig.isNativePaymentsIgnored()) {
                LicenseManager.getInstance().unsetPremiumWithInApp(8, true);
                listener.requestFinished(8);
            } else {
                ErrorUtils.invokeReflectiveMethod("checkIsPurchased", listener, "com.fenlerel.registration2.AmazonInApp");
            }
        } else if (iapProvider == 4) {
            // Providers 4, 6 and 10 go straight to their reflective checker, with no restore step
            // first.
            ErrorUtils.invokeReflectiveMethod("checkIsPurchased", listener, "com.fenlerel.registration2.NokiaInApp");
        } else if (iapProvider == 5) {
            // Provider 5 has no check and always reports 6 when a listener is given.
            if (listener != null)
                listener.requestFinished(6);
        } else if (iapProvider == 6) {
            ErrorUtils.invokeReflectiveMethod("checkIsPurchased", listener, "com.fenlerel.registration2.FortumoNookInApp");
        } else if (iapProvider == 7) {
            // Same restore-first pattern as provider 1, with debug logging of the restore result.
            GooglePlayInAppBilling.restorePurchases(new InAppPurchaseApi.RequestFinishedListener() {

                @Override
                public void requestFinished(final int result) {
                    if (result == 7) {
                        Logger2.log(Log.DEBUG, "PayPalInApp", "PayPalInApp: (1) product is bought through GooglePlayInApp");
                        if (listener != null)
                            listener.requestFinished(result);
                    } else {
                        Logger2.log(Log.DEBUG, "PayPalInApp", "PayPalInApp: (1) GooglePlayInApp result = " + result);
                        ErrorUtils.invokeReflectiveMethod("checkIsPurchased", listener, "com.fenlerel.registration2.PayPalInApp");
                    }
                }
            });
        } else if (iapProvider == 9) {
            //check WebInApp too
            GooglePlayInAppBilling.restorePurchases(new InAppPurchaseApi.RequestFinishedListener() {

                @Override
                public void requestFinished(final int result) {
                    if (result == 7) {
                        Logger2.log(Log.DEBUG, "WebInApp", "WebInApp: (1) product is bought through GooglePlayInApp");
                        if (listener != null) {
                            listener.requestFinished(result);
                        }
                    } else {
                        Logger2.log(Log.DEBUG, "WebInApp", "WebInApp: (2) product is NOT bought through GooglePlayInApp");
                        // When the restore did not report 7, falls back to the locally stored
                        // license. An in-app premium uses type 16. Otherwise a license with
                        // activation type 17 and a non-empty extra string uses type 17. In both
                        // cases the extra string is read as the purchase JSON.
                        LicenseManager licenseManager = LicenseManager.getInstance();
                        String purchasedMethod = null;
                        int premiumActivationType = 0;
                        if (licenseManager.isPremiumWithInApp()) {
                            premiumActivationType = 16;
                            purchasedMethod = LicenseManager.LicenseExtra.getExtraString(licenseManager.extraData);
                        } else {
                            boolean hasApiKey = licenseManager.premiumActivationType == 17
                                    && !TextUtils.isEmpty(LicenseManager.LicenseExtra.getExtraString(licenseManager.extraData));
                            if (hasApiKey) {
                                premiumActivationType = 17;
                                purchasedMethod = LicenseManager.LicenseExtra.getExtraString(licenseManager.extraData);
                            }
                        }

                        if (!TextUtils.isEmpty(purchasedMethod)) {
                            Payments.PaymentIn payment = null;
                            try {
                                // Unknown JSON fields are ignored. The license is then stored
                                // again with this single payment, the same activation type and the
                                // same extra.
                                payment = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(purchasedMethod, Payments.PaymentIn.class);

                                LicenseManager.LicenseExtra extra = new LicenseManager.LicenseExtra(purchasedMethod);
                                ArrayList<Payments.PaymentIn> payments = new ArrayList<>(1);
                                payments.add(payment);
                                LicenseManager.getInstance().setPremiumWithInApp(premiumActivationType, payments, extra);
                            } catch (final Throwable th) {
                                th.printStackTrace();
                            }
                            // Example: if parsing throws, payment stays null and the result is 6.
                            // If parsing succeeds but setPremiumWithInApp throws, payment is
                            // already set and the result is still 7.
                            if (payment == null) {
                                if (listener != null)
                                    listener.requestFinished(6);
                            } else if (listener != null) {
                                listener.requestFinished(7);
                            }
                        } else if (listener != null) {
                            // No stored purchase string gives result 8.
                            listener.requestFinished(8);
                        }
                    }
                }
            });
        } else if (iapProvider == 10) {
            ErrorUtils.invokeReflectiveMethod("checkIsPurchased", listener, "com.fenlerel.registration2.HuaweiInApp");
        } else {
            // Any provider id not listed above, including 2 and 8, reports 6.
            listener.requestFinished(6);
        }
    }

    /**
     * Builds the purchase handler for a provider id, mostly by creating an instance from a class
     * name through ErrorUtils. For providers 0, 3 and 10, when remote config ignores native
     * payments, the real handler is wrapped in FirebaseMockPurchaseHandler. Provider 9 gets a
     * WebIapPayment only on API level 21 (Lollipop) or higher. Below that level, and for ids 2, 8
     * and any unlisted id, the method returns null, so callers must handle null.
     */
    public static PurchaseHandler createPurchaseHandler(GoPremiumActivity activity, int iapProvider) {
        boolean ignoreIAP = RemoteConfig.isNativePaymentsIgnored();
        if (iapProvider == 0) {
            return ignoreIAP ? new FirebaseMockPurchaseHandler(activity, new GooglePlayPurchaseHandler(activity)) : new GooglePlayPurchaseHandler(activity);
        } else {
            if (iapProvider == 1)
                return ErrorUtils.createInstanceByClassName(activity, "com.fenlerel.office.GoPremium.SamsungPurchaseHandler");
            else if (iapProvider == 3) {
                PurchaseHandler purchaseHandler = ErrorUtils.createInstanceByClassName(activity, "com.fenlerel.office.GoPremium.AmazonPurchaseHandler");
                return ignoreIAP ? new FirebaseMockPurchaseHandler(activity, purchaseHandler) : purchaseHandler;
            } else if (iapProvider == 4)
                return ErrorUtils.createInstanceByClassName(activity, "com.fenlerel.office.GoPremium.NokiaPurchaseHandler");
            else if (iapProvider == 5)
                return ErrorUtils.createInstanceByClassName(activity, "com.fenlerel.office.GoPremium.AlipayPurchaseHandler");
            else if (iapProvider == 6)
                return ErrorUtils.createInstanceByClassName(activity, "com.fenlerel.office.GoPremium.FortumoNookPurchaseHandler");
            else if (iapProvider == 7)
                return ErrorUtils.createInstanceByClassName(activity, "com.fenlerel.office.GoPremium.PayPalPurchaseHandler");
            else if (iapProvider == 9) {
                // The SDK check comes first, so on older devices WebIapPayment is never
                // constructed.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new WebIapPayment(activity) : null;
            } else if (iapProvider == 10) {
                PurchaseHandler purchaseHandler = ErrorUtils.createInstanceByClassName(activity, "com.fenlerel.registration2.HuaweiPurchaseHandler");
                return ignoreIAP ? new FirebaseMockPurchaseHandler(activity, purchaseHandler) : purchaseHandler;
            } else
                return null;
        }
    }

    /**
     * Starts with the generic title and switches to the monthly-no-days label as soon as any SKU
     * from the popup config has a cached price with a non-empty free-trial period; later SKUs are
     * not checked. Prices come from getPrice, so the title can change only when the current
     * provider is 0 or 10.
     */
    @Deprecated
    public static int getPopupTitleResId(String adPopupType) {
        int titleResId = R.string.go_premium_popup_title;
        String adPopupConfigJson = MonetizationUtils.getPromoPopupConfig(adPopupType);
        IapConfig iapConfig = new IapConfig(adPopupConfigJson);
        List<String> skus = iapConfig.getSkus(true);
        for (String sku : skus) {
            InAppPurchaseApi.Price price = getPrice(sku, OverlayConfig.getIapProvider());
            if (price != null && !TextUtils.isEmpty(price.getFreeTrialPeriod())) {
                titleResId = R.string.fc_gopremium_monthly_no_days_label;
                break;
            }
        }
        return titleResId;
    }

    /**
     * Only store ids 0 and 10 read a cache, and both read the same GooglePlayInAppBilling cache.
     * Every other id returns null.
     */
    @Nullable
    public static InAppPurchaseApi.Price getPrice(String sku, int storeId) {
        InAppPurchaseApi.Price price = null;
        switch (storeId) {
            case 10:
            case 0:
                price = GooglePlayInAppBilling.getPriceFromCache2(sku);
                break;
        }
        return price;
    }

    /**
     * Maps a feature or promo tag to one of the four premium screens. The groups are tested in
     * order and the first match wins. Tags compared with equalsIgnoreCase accept any letter case;
     * the rest must match exactly. A null tag matches no list and goes to the config-based branch
     * at the end.
     */
    public static ComponentName getGoPremiumComponent(@Nullable String featureTag) {
        boolean includeYearlyProduct = false;
        ComponentName component = goPremiumComponent;
        // This group applies only when the featurePopupCanBuy tag is true. When it is false, these
        // tags fall through to the later checks and, unless they are listed there, reach the
        // config-based branch.
        if (TagManager.getBooleanOrDefault("featurePopupCanBuy", false) &&
                ("BOOKMARKS".equals(featureTag)
                        || PremiumFeatures.TRASH_BIN.name().equals(featureTag)
                        || PremiumFeatures.HIDDEN_FILES_FOLDERS.name().equals(featureTag)
                        || PremiumFeatures.ANALYZER_SHOW_HIDDEN_FILES_ENTRY.name().equals(featureTag)
                        || PremiumFeatures.SECURE_MODE.name().equals(featureTag)
                        || PremiumFeatures.STORAGE_INFO.name().equals(featureTag)
                        || PremiumFeatures.SECURE_MODE_FOLDER.name().equals(featureTag)
                        || PremiumFeatures.CONVERT_FILES.name().equals(featureTag)
                        || "convert_files_screen".equals(featureTag)
                        || "MUSIC_PLAYER".equals(featureTag)
                        || "promo_popup_50_gb".equalsIgnoreCase(featureTag)
                        || "promo_popup_unused_files".equalsIgnoreCase(featureTag)
                        || "promo_popup_50_gb_notification".equalsIgnoreCase(featureTag)
                        || "promo_popup_3_months".equalsIgnoreCase(featureTag)
                        || "promo_popup_personal".equalsIgnoreCase(featureTag)
                        || "promo_popup_personal_notification".equalsIgnoreCase(featureTag)
                        || "drive_tile_badge".equalsIgnoreCase(featureTag)
                        || PremiumFeatures.VAULT.name().equals(featureTag)
                        || PremiumFeatures.VAULT_MOVE_FOLDERS.name().equals(featureTag)
                        || PremiumFeatures.VAULT_MOVE_FILES.name().equals(featureTag)
                        || PremiumFeatures.VAULT_MOVE_TO_FOLDER_IN_VAULT.name().equals(featureTag)
                )) {
            component = goPremiumFeatureComponent;
        } else if ("TRASH_BIN_NOW".equals(featureTag) || "TRASH_BIN_TRIAL".equals(featureTag)
                || "STORAGE_INFO_NOW".equals(featureTag) || "STORAGE_INFO_TRIAL".equals(featureTag)
                || "HIDDEN_FILES_FOLDERS_NOW".equals(featureTag) || "HIDDEN_FILES_FOLDERS_TRIAL".equals(featureTag)
                || "BOOKMARKS_NOW".equals(featureTag) || "BOOKMARKS_TRIAL".equals(featureTag)
                || "CONVERT_FILES_NOW".equals(featureTag) || "CONVERT_FILES_TRIAL".equals(featureTag)
                || "SECURE_MODE_NOW".equals(featureTag) || "SECURE_MODE_TRIAL".equals(featureTag)
                || "MUSIC_PLAYER_NOW".equals(featureTag) || "MUSIC_PLAYER_TRIAL".equals(featureTag)
                || "SECURE_MODE_TRIAL".equals(featureTag) || "VAULT_NOW".equals(featureTag)
                || "VAULT_TRIAL".equals(featureTag)
                || "REMOVE_ADS_EULA".equals(featureTag)
        ) {
            // The _NOW and _TRIAL variants and REMOVE_ADS_EULA open the feature screen whether or
            // not featurePopupCanBuy is set.
            component = goPremiumFeatureComponent;
        } else if ("Convert pro to premium".equals(featureTag)
                || "fc_drive_upload_pro".equals(featureTag)
                || "Auto prompt for trial on return to app".equals(featureTag)
                || "Auto prompt for trial".equals(featureTag)
                || "Personal promo notification".equals(featureTag)
                || "premium_badge".equals(featureTag)
                || "convert_files_screen_upgrade_internal".equals(featureTag)
                || "Win back customer involuntary".equals(featureTag)
                || "Win back customer involuntary promo".equals(featureTag)
                || "Win back customer voluntary".equals(featureTag)
                || "Win back customer voluntary with promo".equalsIgnoreCase(featureTag)
                || "Win back customer subscription key".equals(featureTag)) {
            // Promo and win-back tags always open the month/year bottom sheet, independent of the
            // in-app config.
            component = monthYearBottomSheetComponent;
        } else if ("AdditionalTrialFromDelete".equals(featureTag)
                || "AdditionalTrialFromImages".equals(featureTag)
                || "AdditionalTrialFromMusic".equals(featureTag)
                || "AdditionalTrialFromVideo".equals(featureTag)) {
            component = monthYearBottomSheetComponent;
        } else {
            // Every other tag depends on the premium item of the in-app config. A missing item
            // triggers Debug.assertFailed and then behaves as neither monthly nor yearly, which
            // gives goPremiumComponent.
            SubscriptionProduct config = ErrorUtils.loadInAppConfig(true, null)
                    .getItem(InAppPurchaseApi.IapType.premium);
            if (config == null) {
                Debug.assertFailed();
            } else if (config.isMonthly() || config.isYearly()) {
                includeYearlyProduct = true;
            }
            if (includeYearlyProduct
                    && (("convert_files_screen_internal".equals(featureTag))
                    || ("auto_convert_files_screen".equals(featureTag)))) {
                // Example: with a yearly item, tag auto_convert_files_screen opens the
                // subscriptions screen; the same tag with neither a monthly nor a yearly item
                // opens goPremiumComponent.
                component = subscriptionsComponent;
            } else if (includeYearlyProduct
                    && (("convert_files_screen_upgrade_internal".equals(featureTag))
                    || ("auto_convert_files_screen_pro".equals(featureTag)))) {
                // Example: auto_convert_files_screen_pro with a monthly or yearly item opens the
                // bottom sheet instead of the subscriptions screen.
                component = monthYearBottomSheetComponent;
            } else if (includeYearlyProduct) {
                component = subscriptionsComponent;
            } else {
                component = goPremiumComponent;
            }
        }
        return component;
    }

    /**
     * Strikes through the first occurrence of oldPrice, and makes the first occurrence of newPrice
     * bold at 1.5 times the size. Both strings must occur in fullText, because an index of -1
     * makes setSpan throw. Example: in "$9.99 $4.99 a month", old "$9.99" spans 0..5 and new
     * "$4.99" spans 6..11. If both prices are the same string, every span covers that one range.
     */
    public static SpannableStringBuilder createStrikethroughPriceText(String fullText, String oldPrice, String newPrice) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(fullText);
        int index = fullText.indexOf(oldPrice);
        int endIndex = index + oldPrice.length();
        spanTxt.setSpan(new StrikethroughSpan(), index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        index = fullText.indexOf(newPrice);
        endIndex = index + newPrice.length();
        // The size span uses flag 0, while the strikethrough and bold spans use
        // SPAN_EXCLUSIVE_EXCLUSIVE.
        spanTxt.setSpan(new RelativeSizeSpan(1.5f), index, endIndex, 0);
        spanTxt.setSpan(new StyleSpan(Typeface.BOLD), index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanTxt;
    }

    /**
     * subText must occur in fullText, because -1 from indexOf makes setSpan throw. The extra 1.1x
     * size is applied only when VersionCompatibilityUtils.isTv() is true.
     */
    public static SpannableStringBuilder createBoldPriceText(String fullText, String subText) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(fullText);
        int index = fullText.indexOf(subText);
        int endIndex = index + subText.length();
        spanTxt.setSpan(new StyleSpan(Typeface.BOLD), index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (VersionCompatibilityUtils.isTv()) {
            spanTxt.setSpan(new RelativeSizeSpan(1.1f), index, endIndex, 0);
        }
        return spanTxt;
    }

    /**
     * Chooses one of four templates by billing period and by whether an introductory price exists.
     * A price that is neither monthly nor yearly returns null. Intro templates bold the whole
     * first sentence and join the two sentences with a line break on TV or a space elsewhere.
     * Non-intro templates always join with a space, strike through oldPriceStr and enlarge
     * newPriceStr, so the formatted string must contain both price strings.
     */
    public static SpannableStringBuilder buildPriceText(InAppPurchaseApi.Price price, String oldPriceStr, String newPriceStr) {
        String separator = VersionCompatibilityUtils.isTv() ? "\n" : " ";
        if (price.isMonthly() && price.hasIntroductoryPrice()) {
            String first = BaseApplication.get().getString(R.string.go_personal_popup_days_monthly_intro, newPriceStr);
            String second = BaseApplication.get().getString(R.string.go_personal_popup_price_monthly_intro, oldPriceStr);
            String newStr = first + separator + second;
            return createBoldPriceText(newStr, first);
        } else if (price.isMonthly() && !price.hasIntroductoryPrice()) {
            // The formatted first sentence carries both prices, which createStrikethroughPriceText
            // then finds by text search.
            String first = BaseApplication.get().getString(R.string.document_accessibility_focus, oldPriceStr, newPriceStr);
            String second = BaseApplication.get().getString(R.string.fc_gopremium_monthly_price_3);
            String newStr = first + " " + second;
            return createStrikethroughPriceText(newStr, oldPriceStr, newPriceStr);
        } else if (price.isYearly() && price.hasIntroductoryPrice()) {
            String first = BaseApplication.get().getString(R.string.go_personal_popup_days_yearly_intro, newPriceStr);
            String second = BaseApplication.get().getString(R.string.go_personal_popup_price_yearly_intro, oldPriceStr);
            String newStr = first + separator + second;
            return createBoldPriceText(newStr, first);
        } else if (price.isYearly() && !price.hasIntroductoryPrice()) {
            String first = BaseApplication.get().getString(R.string.document_accessibility_focus, oldPriceStr, newPriceStr);
            String second = BaseApplication.get().getString(R.string.fc_gopremium_yearly_price_2);
            String newStr = first + " " + second;
            return createStrikethroughPriceText(newStr, oldPriceStr, newPriceStr);
        }
        return null;
    }

    /**
     * Returns a fixed uppercase key for the current provider, unlike getStoreName, which returns a
     * localized label. Ids 2 and 10, and any unlisted id, give null.
     */
    public static String getCurrentStoreName() {
        int iapProvider = OverlayConfig.getIapProvider();
        return iapProvider == 0 ? "GOOGLE" :
                iapProvider == 1 ? "SAMSUNG" :
                        iapProvider == 3 ? "AMAZON" :
                                iapProvider == 4 ? "NOKIA" :
                                        iapProvider == 5 ? "ALIPAY" :
                                                iapProvider == 6 ? "FORTUMO_NOOK" :
                                                        iapProvider == 7 ? "PAYPAL" :
                                                                iapProvider == 8 ? "KDDI" :
                                                                        iapProvider == 9 ? "WEB" : null;
    }

    /**
     * The go-premium message for a purchase source: the feature a "<FEATURE>_NOW", "<FEATURE>_TRIAL"
     * or plain feature tag names, the drive offer for the storage promos, else the general message.
     */
    public static int getMessageResId(@Nullable String purchasedFrom) {
        // Prefix tests are case-sensitive and run in order. A lowercase convert_files_screen
        // therefore needs its own equalsIgnoreCase test, and a lowercase trash_bin_now falls
        // through to the general message.
        String tag = purchasedFrom == null ? "" : purchasedFrom;
        if (tag.startsWith("TRASH_BIN") || tag.startsWith("RECYCLE_BIN")) {
            return R.string.fc_premium_card_recycle_bin_summary_v2;
        } else if (tag.startsWith("STORAGE_INFO") || tag.startsWith("ANALYZER")) {
            return R.string.fc_premium_feature_storage_analyzer_summary_v2;
        } else if (tag.startsWith("HIDDEN_FILES_FOLDERS")) {
            return R.string.fc_premium_feature_show_hidden_files;
        } else if (tag.startsWith("BOOKMARKS") || tag.startsWith("FAVORITES")) {
            return R.string.fc_premium_feature_favorites_summary_v2;
        } else if (tag.startsWith("CONVERT") || "convert_files_screen".equalsIgnoreCase(tag)) {
            return R.string.fc_premium_feature_convert_summary;
        } else if (tag.startsWith("SECURE_MODE")) {
            return R.string.fc_premium_card_secure_mode_summary;
        } else if (tag.startsWith("VAULT")) {
            return R.string.fc_premium_card_vault_summary;
        } else if (tag.startsWith("MUSIC_PLAYER")) {
            return R.string.fc_premium_card_music_player_summary_v2;
        } else if ("REMOVE_ADS_EULA".equalsIgnoreCase(tag)) {
            return R.string.fc_premium_card_remove_ads_summary;
        }
        return R.string.fc_premium_message;
    }

    /**
     * Localized store label for the provider currently set in OverlayConfig.
     */
    public static String getDefaultStoreName() {
        int iapProvider = OverlayConfig.getIapProvider();
        return getStoreName(iapProvider);
    }

    /**
     * Only providers 0 and 10 have their own label. Any other id calls Debug.fail and then returns
     * the provider-0 label. cacheIapPrice and cacheIapPriceForSku call this for whatever provider
     * they receive, so logging a request for another provider also reaches Debug.fail.
     */
    public static String getStoreName(int iapProvider) {
        if (iapProvider == 0) {
            return BaseApplication.get().getString(R.string.go_premium_google_play);
        }
        if (iapProvider == 10) {
            return BaseApplication.get().getString(R.string.go_premium_huawei);
        }
        Debug.fail("Define a new store name!!!");
        return BaseApplication.get().getString(R.string.go_premium_google_play);
    }


}
