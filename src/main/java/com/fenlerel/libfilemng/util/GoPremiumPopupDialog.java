/*
 * Shows a full-screen "go premium" promotional dialog in one of five layouts, chosen by a Type
 * index stored in the fragment arguments. Callers build it with newInstance or createDialog; for
 * personal promotions, initPromotion first waits for promotion and price conditions, fills the
 * text fields, and only then shows the dialog. onCreateView inflates the layout for the type,
 * fills each text from those fields or from the Type defaults, wires the buttons, and sends a
 * "shown" analytics event. A license-change receiver is registered while the dialog is visible and
 * unregistered by whichever of dismiss, destroy or a license change comes first; a license change
 * also closes the dialog.
 */
package com.fenlerel.libfilemng.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.filemano.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.monetization.GoPremiumPromotion;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.billing.purchase.IapConfig;
import app.billing.purchase.LicenseChangeReceiver;
import app.billing.purchase.SubscriptionProduct;
import app.backup.FileBrowserActivity;
import app.backup.ThemeHelper;
import app.tags.TagManager;
import app.core2.BaseApplication;
import app.share.picker.DeviceUtils;
import app.share.picker.ViewUtils;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import net.ixrino.NetworkUtils;
import app.iap.web.GoPremiumActivity;
import app.iap.web.PurchaseHelper;
import e.k.x0.notification.ConditionsProvider;
import e.k.x0.notification.ScreenGoPremiumPromotion;
import app.about.utils.ActivityUtils;
import app.overlay.api.OverlayConfig;
import prefs.sync.PrefsUtil;
import app.anon.PersonalPromo;

public class GoPremiumPopupDialog extends DialogFragment implements LicenseChangeReceiver.LicenseChangeListener {
    /**
     * Static, so it is shared by every instance: the most recent createDialog call decides whether
     * any open dialog finishes its host activity in onDismiss.
     */
    public static boolean finishOnDismiss;
    /**
     * Static as well; onCreateView uses it only when buttonText is still empty after
     * initPromotion.
     */
    public static String fallbackButtonText;
    /**
     * Set only by initPromotion; stays null when the dialog is built and shown directly.
     */
    public GoPremiumPromotion promotion = null;
    /**
     * These text fields are filled by the initPromotion callback; onCreateView replaces any that
     * are still empty with the Type defaults, so they must be set before the view is created.
     */
    public String titleFirstText = null;
    public String titleSecondText = null;
    public String buttonText = null;
    public String descriptionText = null;
    public String subtitleText = null;
    /**
     * A CharSequence rather than a String so styled price text from PurchaseHelper.buildPriceText
     * keeps its spans; only the personal layouts display it.
     */
    public CharSequence personalDescription = null;
    public String aboveButtonText = null;
    /**
     * Source key used in initPromotion to pick the IAP config: the promo URI host, or
     * "promo_popup_personal" when there is no URI.
     */
    public String promoSource = null;
    public LicenseChangeReceiver receiver = null;
    public View rootView = null;
    public Button actionButton = null;
    public TextView titleSecondView = null;
    public TextView descriptionView = null;
    public AppCompatImageView closeButton = null;
    public TextView titleFirstView = null;
    public TextView subtitleView = null;
    /**
     * Starts empty, so TextUtils.isEmpty checks in onCreateView fall back to the URI host and then
     * to the Type's purchasedFrom value.
     */
    public String promoHost = "";

    /**
     * The activity this fragment is attached to, or null when detached.
     */
    public final FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    /**
     * Shorthand for createDialog with no fallback button text and without finishing the host
     * activity on dismiss.
     */
    public static GoPremiumPopupDialog newInstance(Type type, Uri uri) {
        return createDialog(type, null, false, uri);
    }

    /**
     * The two static fields are written here, before the instance exists, so they also change the
     * behaviour of any dialog already showing.
     */
    public static GoPremiumPopupDialog createDialog(Type type, String buttonText, boolean finishActivity, Uri uri) {
        fallbackButtonText = buttonText;
        finishOnDismiss = finishActivity;
        GoPremiumPopupDialog goPremiumPopupDialog = new GoPremiumPopupDialog();
        Bundle bundle = new Bundle(1);
        // Only the enum index is stored; onCreateView maps it back to a Type, so both must use the
        // same numbering.
        bundle.putInt("PopupDialogExtra", Type.getIndex(type));
        if (uri != null) {
            bundle.putParcelable("PopupDialogExtraUri", uri);
        }
        goPremiumPopupDialog.setArguments(bundle);
        return goPremiumPopupDialog;
    }

    /**
     * Chooses the promotion, registers a readiness callback, then starts it; the callback fills
     * the text fields and shows the dialog itself, so the caller must not call show separately.
     */
    public void initPromotion(Uri uri, final FragmentManager fragmentManager) {
        this.promoSource = "promo_popup_personal";
        if (uri != null) {
            this.promoSource = uri.getHost();
        }
        // A URI whose last path segment is "PersonalPromo" (compared ignoring case) uses a screen
        // promotion named by its "promotion_name" query parameter; any other URI, or none, uses
        // today's promotion.
        if (uri == null || !"PersonalPromo".equalsIgnoreCase(uri.getLastPathSegment())) {
            this.promotion = GoPremiumPromotion.createTodaysPromotion();
        } else {
            this.promotion = new ScreenGoPremiumPromotion(uri.getQueryParameter("promotion_name"));
        }
        // The listener is set before init() so the callback is already in place when init reports
        // that conditions are ready.
        this.promotion.setOnConditionsReadyListener(new ConditionsProvider.ConditionsReadyListener() {
            @Override
            public void onConditionsReady(ConditionsProvider conditionsProvider) {
                String priceDiscountedAndFormatted;
                // The product comes from the config for promoSource; without a premium product the
                // callback stops early and the dialog is never shown.
                SubscriptionProduct product = new IapConfig(MonetizationUtils.getPromoPopupConfig(GoPremiumPopupDialog.this.promoSource)).getProduct(InAppPurchaseApi.IapType.premium);
                if (product == null) {
                    Debug.assertFailed();
                    return;
                }
                String primaryId = product.getPrimaryId();
                // The primary product id is used unless it is empty, in which case the fallback id
                // is looked up.
                InAppPurchaseApi.Price price = PurchaseHelper.getPrice(TextUtils.isEmpty(primaryId) ? product.getFallbackId() : primaryId, OverlayConfig.getIapProvider());
                // The success texts need three things together: ready conditions, a known price
                // and a working network; otherwise the error texts below are used.
                if (conditionsProvider.areConditionsReady() && price != null && NetworkUtils.isStrictNetworkAvailable()) {
                    String title = BaseApplication.get().getString(R.string.go_personal_office_title_v2);
                    // A discounted price is produced only when the promotion is ready, running now
                    // and gives a discount for this price.
                    if (GoPremiumPopupDialog.this.promotion != null && GoPremiumPopupDialog.this.promotion.areConditionsReady() && GoPremiumPopupDialog.this.promotion.isRunningNow() && GoPremiumPopupDialog.this.promotion.getDiscount(price) != null) {
                        priceDiscountedAndFormatted = price.getPriceDiscountedAndFormatted(GoPremiumPopupDialog.this.promotion.getDiscountFloat(price), PersonalPromo.isPromoEnabled());
                    } else {
                        priceDiscountedAndFormatted = null;
                    }
                    // An introductory price takes precedence: the discounted slot then shows the
                    // non-discounted formatted price.
                    if (price.hasIntroductoryPrice()) {
                        priceDiscountedAndFormatted = price.getPriceNonDiscountedFormatted(true);
                    }
                    String description = "";
                    String discountedPrice = priceDiscountedAndFormatted == null ? "" : priceDiscountedAndFormatted;
                    String formattedPrice = MonetizationUtils.formatPrice(price.getPriceFormatted(), !PersonalPromo.isPromoEnabled());
                    CharSequence message = BaseApplication.get().getString(R.string.go_premium_personal_popup_msg, BaseApplication.get().getString(R.string.app_name), discountedPrice, formattedPrice);
                    // With the personal promo enabled, the message becomes the built price text
                    // and the bottom description is picked by billing period and whether there is
                    // an introductory price; a price that is neither monthly nor yearly gets no
                    // description.
                    if (PersonalPromo.isPromoEnabled()) {
                        CharSequence priceText = PurchaseHelper.buildPriceText(price, discountedPrice, formattedPrice);
                        if (price.isMonthly() && price.hasIntroductoryPrice()) {
                            description = BaseApplication.get().getString(R.string.go_premium_description_intro, formattedPrice, BaseApplication.get().getString(R.string.go_premium_period_month), discountedPrice, BaseApplication.get().getString(R.string.go_premium_period_month), PurchaseHelper.getDefaultStoreName());
                        } else if (price.isMonthly() && !price.hasIntroductoryPrice()) {
                            description = BaseApplication.get().getString(R.string.go_premium_description_promo, formattedPrice, BaseApplication.get().getString(R.string.go_premium_period_month), PurchaseHelper.getDefaultStoreName());
                        } else if (price.isYearly() && price.hasIntroductoryPrice()) {
                            description = BaseApplication.get().getString(R.string.go_premium_description_intro, formattedPrice, BaseApplication.get().getString(R.string.go_premium_period_year), discountedPrice, BaseApplication.get().getString(R.string.go_premium_period_year), PurchaseHelper.getDefaultStoreName());
                        } else if (!price.isYearly() || price.hasIntroductoryPrice()) {
                            description = null;
                        } else {
                            description = BaseApplication.get().getString(R.string.go_premium_description_promo, formattedPrice, BaseApplication.get().getString(R.string.go_premium_period_year), PurchaseHelper.getDefaultStoreName());
                        }
                        message = priceText;
                    }
                    GoPremiumPopupDialog.this.titleFirstText = title;
                    GoPremiumPopupDialog.this.personalDescription = message;
                    GoPremiumPopupDialog.this.descriptionText = description;
                    GoPremiumPopupDialog.this.aboveButtonText = BaseApplication.get().getString(R.string.go_premium_subtitle2);
                } else {
                    // The network message is checked first; when the network works but price or
                    // promotion is missing, the above-button text is cleared; in the remaining
                    // case it keeps its earlier value.
                    if (!NetworkUtils.isStrictNetworkAvailable()) {
                        GoPremiumPopupDialog.this.aboveButtonText = BaseApplication.get().getString(R.string.internet_required_to_upgrade);
                    } else if (price == null || GoPremiumPopupDialog.this.promotion == null) {
                        GoPremiumPopupDialog.this.aboveButtonText = null;
                    }
                    GoPremiumPopupDialog.this.titleFirstText = BaseApplication.get().getString(R.string.go_premium_error);
                    // A single space rather than an empty string, so onCreateView's
                    // TextUtils.isEmpty check does not replace it with the Type's default
                    // description.
                    GoPremiumPopupDialog.this.descriptionText = " ";
                    GoPremiumPopupDialog.this.buttonText = BaseApplication.get().getString(R.string.try_again_label);
                }
                // Nothing is shown, and no display state is recorded, without a fragment manager.
                if (fragmentManager != null) {
                    GoPremiumPopupDialog.this.show(fragmentManager, "premiumPopupTag");
                    if (!PersonalPromo.prefs.getBoolean("personal_promotion_showed_once", false)) {
                        PrefsUtil.putBoolean(PersonalPromo.prefs, "personal_promotion_showed_once", true);
                    }
                    // Records when the popup was last shown and resets the notification flag, then
                    // removes any pending personal promo notification.
                    long currentTimeMillis = System.currentTimeMillis();
                    PrefsUtil.putLong(PersonalPromo.prefs, "last_time_shown", currentTimeMillis);
                    PrefsUtil.putBoolean(PersonalPromo.prefs, "personal_notification_showed_once", false);
                    PersonalPromo.clearNotification();
                }
            }
        });
        this.promotion.init();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // When there are no arguments the index is -1, which falls to the default type below.
        final Type type;
        int typeIndex;
        Uri uri;
        Bundle arguments = getArguments();
        if (arguments != null) {
            typeIndex = arguments.getInt("PopupDialogExtra");
            uri = (Uri) arguments.getParcelable("PopupDialogExtraUri");
        } else {
            typeIndex = -1;
            uri = null;
        }
        // Tapping outside does not close the dialog, and the window background is made transparent
        // (color 0) so only the tinted rounded background drawn on the root view shows.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
        }
        // Index mapping: 0 gives 5 GB, 1 unused files, 2 three months, 3 personal, 4 personal OS;
        // any other value, such as -1, also gives unused files.
        if (typeIndex != 0) {
            if (typeIndex != 1) {
                if (typeIndex != 2) {
                    if (typeIndex != 3) {
                        if (typeIndex != 4) {
                            type = Type.PREMIUM_POPUP_UNUSED_FILES;
                        } else {
                            type = Type.PREMIUM_POPUP_PERSONAL_OS;
                        }
                    } else {
                        type = Type.PREMIUM_POPUP_PERSONAL;
                    }
                } else {
                    type = Type.PREMIUM_POPUP_3_MONTHS;
                }
            } else {
                type = Type.PREMIUM_POPUP_UNUSED_FILES;
            }
        } else {
            type = Type.PREMIUM_POPUP_5_GB;
        }
        // Phones that are not in TV mode are locked to portrait. Any failure is ignored.
        if (!DeviceUtils.isTabletLayout(BaseApplication.get(), false) && !DeviceUtils.isTelevisionMode()) {
            Activity lifecycleActivity = getLifecycleActivity();
            try {
                lifecycleActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Throwable ignored) {
                // Orientation lock is best effort
            }
        }
        // Most types use their own tint; the personal OS layout instead follows the host theme,
        // white on a light theme and dark grey otherwise.
        int backgroundColorId = Type.getBackgroundColorId(type);
        if (type == Type.PREMIUM_POPUP_PERSONAL_OS && getLifecycleActivity() != null) {
            backgroundColorId = ThemeHelper.isLightTheme(getLifecycleActivity()) ? R.color.white : R.color.color_303030;
        }
        this.rootView = layoutInflater.inflate(Type.getLayoutId(type), viewGroup);
        this.rootView.setBackground(ActivityUtils.getTintedDrawable(R.drawable.go_premium_background, backgroundColorId));
        this.actionButton = (Button) this.rootView.findViewById(Type.getButtonId(type));
        this.titleSecondView = (TextView) this.rootView.findViewById(Type.getTitleSecondId(type));
        this.descriptionView = (TextView) this.rootView.findViewById(Type.getDescriptionId(type));
        this.closeButton = (AppCompatImageView) this.rootView.findViewById(Type.getCloseButtonId(type));
        this.titleFirstView = (TextView) this.rootView.findViewById(Type.getTitleFirstId(type));
        this.subtitleView = (TextView) this.rootView.findViewById(Type.getSubtitleId(type));
        // The host of the activity's intent data wins over the host of the argument URI; promoHost
        // is only taken from the URI when the intent gave none.
        Intent intent = getLifecycleActivity().getIntent();
        if (!(intent == null || intent.getData() == null)) {
            this.promoHost = intent.getData().getHost();
        }
        if (TextUtils.isEmpty(this.promoHost) && uri != null && !TextUtils.isEmpty(uri.getHost())) {
            this.promoHost = uri.getHost();
        }
        // Registered here and unregistered in onDismiss, onDestroy or onLicenseChanged, whichever
        // runs first.
        this.receiver = new LicenseChangeReceiver(this);
        this.receiver.register();
        // The config source is the promo host when there is one, else the type's key; a "screen"
        // host is mapped to the personal notification source, so a screen promo reads the same
        // config as the notification.
        String purchasedFrom = !TextUtils.isEmpty(this.promoHost) ? this.promoHost : Type.getPurchasedFrom(type);
        if ("screen".equalsIgnoreCase(this.promoHost)) {
            purchasedFrom = "promo_popup_personal_notification";
        }
        SubscriptionProduct product = new IapConfig(MonetizationUtils.getPromoPopupConfig(purchasedFrom)).getProduct(InAppPurchaseApi.IapType.premium);
        if (product == null) {
            Debug.assertFailed();
        }
        String primaryId = product != null ? product.getPrimaryId() : "";
        // When there is a product, an empty primary id is replaced by its fallback id before the
        // price lookup.
        InAppPurchaseApi.Price price = PurchaseHelper.getPrice((product == null || !TextUtils.isEmpty(primaryId)) ? primaryId : product.getFallbackId(), OverlayConfig.getIapProvider());
        String formattedPrice = "";
        SharedPreferences sharedPreferences = PersonalPromo.prefs;
        // Read only for the personal promo analytics event below; 0 when the tag is absent.
        int screenVariant = TagManager.getInt("personal_promotion_screen_variant", 0);
        // Each text keeps a value set earlier by initPromotion and takes the Type default only
        // when empty; the button falls back to the static text from createDialog.
        if (TextUtils.isEmpty(this.titleFirstText)) {
            this.titleFirstText = Type.getTitleFirstText(type);
        }
        if (TextUtils.isEmpty(this.titleSecondText)) {
            this.titleSecondText = Type.getTitleSecondText(type);
        }
        if (TextUtils.isEmpty(this.descriptionText)) {
            this.descriptionText = Type.getDescriptionText(type);
        }
        if (TextUtils.isEmpty(this.buttonText)) {
            this.buttonText = fallbackButtonText;
        }
        // The three-month popup rebuilds its title from the real price and, when present, the
        // introductory period, instead of the fixed price in the Type default.
        if ("promo_popup_3_months".equalsIgnoreCase(Type.getPurchasedFrom(type))) {
            String periodText = null;
            if (price != null) {
                periodText = BaseApplication.get().getResources().getQuantityString(R.plurals.months_plurals, 3, 3);
                try {
                    // The period string is read as one leading character, a numeric count and a
                    // trailing unit letter: for example "P3M" becomes unit "M" and count 3. A
                    // string that does not fit, such as a non-numeric count, throws, is caught,
                    // and the default three-month text is kept.
                    String introductoryPricePeriod = price.introductoryPricePeriod();
                    if (!TextUtils.isEmpty(introductoryPricePeriod)) {
                        String substring = introductoryPricePeriod.substring(1);
                        periodText = MonetizationUtils.getPeriodString(String.valueOf(substring.charAt(substring.length() - 1)), Integer.parseInt(substring.substring(0, substring.length() - 1)));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                formattedPrice = MonetizationUtils.formatPrice(price.getPriceFormatted(), true);
            }
            // The title is replaced only when both the period and the formatted price are
            // non-empty, so without a price the Type default title stays.
            if (!TextUtils.isEmpty(periodText) && !TextUtils.isEmpty(formattedPrice)) {
                this.titleFirstText = BaseApplication.get().getString(R.string.go_premium_popup_title_promo_first, periodText, formattedPrice);
            }
        } else if ("promo_popup_personal".equalsIgnoreCase(Type.getPurchasedFrom(type)) || "promo_popup_personal_notification".equalsIgnoreCase(Type.getPurchasedFrom(type))) {
            ViewUtils.setTextIfNotEmpty((TextView) this.rootView.findViewById(R.id.bottom_description), this.descriptionText);
            ViewUtils.setTextIfNotEmpty(this.titleSecondView, this.titleSecondText);
            ViewUtils.setTextIfNotEmpty((TextView) this.rootView.findViewById(R.id.description_above_button), this.aboveButtonText);
        } else if ("promo_popup_50_gb".equalsIgnoreCase(purchasedFrom)) {
            this.buttonText = getString(PurchaseHelper.getPopupTitleResId(purchasedFrom));
            ViewUtils.setTextIfNotEmpty(this.titleSecondView, this.titleSecondText);
        } else if (uri != null) {
            this.titleFirstText = uri.getQueryParameter("titleFirst");
            this.titleSecondText = uri.getQueryParameter("titleSecond");
            this.subtitleText = uri.getQueryParameter("subtitle");
            this.descriptionText = uri.getQueryParameter("description");
            this.buttonText = uri.getQueryParameter("button");
            if (!TextUtils.isEmpty(this.titleSecondText)) {
                ViewUtils.show(this.titleSecondView);
            } else {
                ViewUtils.hideGone(this.titleSecondView);
            }
            if (!TextUtils.isEmpty(this.subtitleText)) {
                ViewUtils.show(this.subtitleView);
            } else {
                ViewUtils.hideGone(this.subtitleView);
            }
        }
        ViewUtils.setTextIfNotEmpty(this.titleFirstView, this.titleFirstText);
        // Personal layouts show the possibly styled personalDescription; all others parse
        // descriptionText as HTML, with null treated as empty.
        if ("promo_popup_personal".equalsIgnoreCase(Type.getPurchasedFrom(type)) || "promo_popup_personal_notification".equalsIgnoreCase(Type.getPurchasedFrom(type))) {
            ViewUtils.setTextIfNotEmpty(this.descriptionView, this.personalDescription);
        } else {
            ViewUtils.setTextIfNotEmpty(this.descriptionView, Html.fromHtml(this.descriptionText == null ? "" : this.descriptionText));
        }
        ViewUtils.setTextIfNotEmpty(this.subtitleView, this.subtitleText);
        ViewUtils.setTextIfNotEmpty(this.actionButton, this.buttonText);
        final Intent intent2 = intent;
        final Type type2 = type;
        final Uri promoUri = uri;
        // The click handler recomputes the purchase source at click time from promoHost; "opened
        // from" is filled only for the personal promo host, and depends on whether the intent came
        // from the alarm notification.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String openedFrom;
                String promotionName = "";
                if ("promo_popup_personal".equalsIgnoreCase(GoPremiumPopupDialog.this.promoHost)) {
                    Intent intent = intent2;
                    if (intent == null || !intent.hasExtra("notification_from_alarm")) {
                        openedFrom = "Auto";
                    } else {
                        openedFrom = "Personal promo notification";
                    }
                } else {
                    openedFrom = "";
                }
                String purchasedFrom = !TextUtils.isEmpty(GoPremiumPopupDialog.this.promoHost) ? GoPremiumPopupDialog.this.promoHost : Type.getPurchasedFrom(type2);
                // A "screen" host opens the purchase screen with the promotion name from the URI
                // and a fixed notification source; the 50 GB source gets a " from Go Premium"
                // suffix; any other source is passed as is.
                if ("screen".equalsIgnoreCase(GoPremiumPopupDialog.this.promoHost)) {
                    if (promoUri != null) {
                        promotionName = promoUri.getQueryParameter("promotion_name");
                    }
                    GoPremiumActivity.startGoPremiumFCActivity(GoPremiumPopupDialog.this.getLifecycleActivity(), (Intent) null, promotionName, "promo_popup_personal_notification");
                } else if ("promo_popup_50_gb".equalsIgnoreCase(purchasedFrom)) {
                    GoPremiumActivity.startGoPremiumFCActivity(GoPremiumPopupDialog.this.getContext(), purchasedFrom + " from Go Premium", openedFrom);
                } else {
                    GoPremiumActivity.startGoPremiumFCActivity(GoPremiumPopupDialog.this.getContext(), purchasedFrom, openedFrom);
                }
            }
        };
        this.actionButton.setOnClickListener(clickListener);
        // The personal OS layout uses a grey-tinted close icon in place of the default.
        if (type == Type.PREMIUM_POPUP_PERSONAL_OS && getLifecycleActivity() != null) {
            this.closeButton.setImageDrawable(ActivityUtils.getTintedDrawable(R.drawable.ic_close_white, R.color.color_b3b3b3));
        }
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing leads to onDismiss, which unregisters the receiver and may finish the
                // host activity.
                GoPremiumPopupDialog.this.dismiss();
            }
        });
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // The event name and parameters depend on the promo host: the personal host also reports
        // how the popup was opened and the screen variant.
        if ("promo_popup_personal".equalsIgnoreCase(this.promoHost)) {
            String openedFrom = intent != null && intent.hasExtra("notification_from_alarm") ? "Personal promo notification" : "Auto";
            FirebaseEvent newEvent = Analytics.newEvent("personal_promo_shown");
            newEvent.putParam("promo_popup", Type.getPurchasedFrom(type));
            newEvent.putParam("opened_from", openedFrom);
            newEvent.putParam("personal_promotion_screen_variant", screenVariant);
            newEvent.send();
        } else {
            FirebaseEvent newEvent2 = Analytics.newEvent("promo_popup_shown");
            newEvent2.putParam("promo_popup", Type.getPurchasedFrom(type));
            newEvent2.send();
        }
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        // The receiver field is cleared after unregistering, so the later of this method,
        // onDismiss and onLicenseChanged skips it instead of unregistering twice.
        LicenseChangeReceiver licenseChangeReceiver = this.receiver;
        if (licenseChangeReceiver != null) {
            BroadcastHelper.broadcastManager.unregisterReceiver(licenseChangeReceiver);
            this.receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        LicenseChangeReceiver licenseChangeReceiver = this.receiver;
        if (licenseChangeReceiver != null) {
            BroadcastHelper.broadcastManager.unregisterReceiver(licenseChangeReceiver);
            this.receiver = null;
        }
        // With finishOnDismiss set, the host activity is finished unless it is already finishing;
        // otherwise a file browser that opened a "screen" promo is asked to check for its next
        // premium popup.
        Activity lifecycleActivity = getLifecycleActivity();
        if (finishOnDismiss) {
            if (lifecycleActivity != null && !lifecycleActivity.isFinishing()) {
                lifecycleActivity.finish();
            }
        } else if ((lifecycleActivity instanceof FileBrowserActivity) && "screen".equalsIgnoreCase(this.promoHost)) {
            ((FileBrowserActivity) lifecycleActivity).maybeShowPremiumPopup();
        }
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onLicenseChanged(boolean isPremium, int licenseLevel) {
        // After a license change the offer no longer applies, so the dialog closes;
        // dismissAllowingStateLoss is used because the broadcast can arrive after the activity has
        // saved its state.
        LicenseChangeReceiver licenseChangeReceiver = this.receiver;
        if (licenseChangeReceiver != null) {
            BroadcastHelper.broadcastManager.unregisterReceiver(licenseChangeReceiver);
            this.receiver = null;
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A dim amount of 0.8 darkens the screen behind the dialog; flag value 2 is
        // WindowManager.LayoutParams.FLAG_DIM_BEHIND, which makes that dim amount take effect.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                attributes.dimAmount = 0.8f;
                attributes.flags |= 2;
                window.setAttributes(attributes);
            }
        }
    }

    @Override
    public void show(@NonNull FragmentManager fragmentManager, @Nullable String tag) {
        // Showing can throw when the state is already saved, for example when initPromotion's
        // callback arrives late; such errors are swallowed, and only those whose message lacks
        // "after onSaveInstanceState" are logged.
        try {
            super.show(fragmentManager, tag);
        } catch (Throwable t) {
            if (t.getMessage() == null || !t.getMessage().contains("after onSaveInstanceState")) {
                Debug.logException(t);
            }
        }
    }

    /**
     * Each constant holds the index saved in the arguments, the layout, the ids of its views,
     * default texts, the purchase source key and the background tint; the texts are resolved from
     * BaseApplication once, when the enum is first initialized.
     */
    public enum Type {
        PREMIUM_POPUP_5_GB(
                0,
                R.layout.go_prem_popup_layout_5_gb,
                R.id.popup_title_first,
                BaseApplication.get().getString(R.string.go_premium_popup_title_5_gb_first),
                R.id.popup_button,
                R.id.popup_description,
                BaseApplication.get().getString(R.string.go_premium_popup_description_5_gb_v2, new StringBuilder("50 ").append(BaseApplication.get().getString(R.string.file_size_gb)).toString()),
                R.id.popup_title_second,
                BaseApplication.get().getString(R.string.go_premium_popup_title_5_gb_second, new StringBuilder("5 ").append(BaseApplication.get().getString(R.string.file_size_gb)).toString()),
                "promo_popup_50_gb",
                R.id.close_button,
                R.id.subtitle,
                R.color.fb_go_premium_popup_light_blue),
        PREMIUM_POPUP_UNUSED_FILES(
                1,
                R.layout.go_prem_popup_layout_unused_files,
                R.id.popup_title_first,
                BaseApplication.get().getString(R.string.go_premium_enh_header_text_argument_v2, 30),
                R.id.popup_button,
                R.id.popup_description,
                BaseApplication.get().getString(R.string.go_premium_popup_description_unused_files),
                R.id.popup_title_second,
                BaseApplication.get().getString(R.string.app_name) + " " + BaseApplication.get().getString(R.string.premium),
                "promo_popup_unused_files",
                R.id.close_button,
                R.id.subtitle,
                R.color.fb_go_premium_popup_light_green),
        PREMIUM_POPUP_3_MONTHS(
                2,
                R.layout.go_prem_popup_layout_3_months,
                R.id.popup_title_first,
                BaseApplication.get().getString(R.string.go_premium_popup_title_promo_first, BaseApplication.get().getResources().getQuantityString(R.plurals.go_premium_popup_month_plurals, 3, 3), "$0.99"),
                R.id.popup_button,
                R.id.popup_description,
                BaseApplication.get().getString(R.string.go_premium_popup_description_promo, BaseApplication.get().getString(R.string.app_name)),
                R.id.popup_title_second,
                "",
                "promo_popup_3_months",
                R.id.close_button,
                R.id.subtitle,
                R.color.fb_go_premium_popup_purple),
        /**
         * Personal shares the purchase source "promo_popup_personal" with personal OS, so
         * onCreateView handles both the same way for texts and descriptions.
         */
        PREMIUM_POPUP_PERSONAL(3, R.layout.go_prem_popup_layout_personal, R.id.popup_title_first, BaseApplication.get().getString(R.string.go_premium_personal_popup_msg_title), R.id.popup_button, R.id.popup_description, BaseApplication.get().getString(R.string.go_premium_personal_popup_msg, BaseApplication.get().getString(R.string.app_name), "", ""), R.id.popup_title_second, "", "promo_popup_personal", R.id.close_button, R.id.subtitle, R.color.fb_go_premium_popup_purple),
        PREMIUM_POPUP_PERSONAL_OS(
                4,
                R.layout.go_prem_popup_layout_personal_os,
                R.id.popup_title_first,
                BaseApplication.get().getString(R.string.go_personal_office_title_v2),
                R.id.popup_button,
                R.id.popup_description,
                BaseApplication.get().getString(R.string.go_premium_personal_popup_description_os_v2, BaseApplication.get().getString(R.string.app_name), "", ""),
                R.id.popup_title_second,
                BaseApplication.get().getString(R.string.go_premium_personal_popup_msg_v3, 50),
                "promo_popup_personal",
                R.id.close_button,
                R.id.subtitle,
                R.color.white);
        
        private final int buttonId;
        private final int closeButtonId;
        private final int descriptionId;
        private final String descriptionText;
        private final int index;
        private final int layoutId;
        private final String purchasedFrom;
        private final int subtitleId;
        private final int titleFirstId;
        private final String titleFirstText;
        private final int titleSecondId;
        private final String titleSecondText;
        private final int backgroundColorId;

        /**
         * The index must match the mapping in onCreateView, or a saved dialog would be rebuilt as
         * a different type.
         */
        private Type(int index, int layoutId, int titleFirstId, String titleFirstText, int buttonId, int descriptionId, String descriptionText, int titleSecondId, String titleSecondText, String purchasedFrom, int closeButtonId, int subtitleId, int backgroundColorId) {
            this.index = index;
            this.layoutId = layoutId;
            this.titleFirstId = titleFirstId;
            this.buttonId = buttonId;
            this.descriptionId = descriptionId;
            this.titleSecondText = titleSecondText;
            this.descriptionText = descriptionText;
            this.purchasedFrom = purchasedFrom;
            this.closeButtonId = closeButtonId;
            this.titleFirstText = titleFirstText;
            this.titleSecondId = titleSecondId;
            this.subtitleId = subtitleId;
            this.backgroundColorId = backgroundColorId;
        }

        public static int getIndex(Type type) {
            return type.index;
        }

        public static int getBackgroundColorId(Type type) {
            return type.backgroundColorId;
        }

        public static int getButtonId(Type type) {
            return type.buttonId;
        }

        public static int getTitleSecondId(Type type) {
            return type.titleSecondId;
        }

        public static int getDescriptionId(Type type) {
            return type.descriptionId;
        }

        public static int getCloseButtonId(Type type) {
            return type.closeButtonId;
        }

        public static int getLayoutId(Type type) {
            return type.layoutId;
        }

        public static int getTitleFirstId(Type type) {
            return type.titleFirstId;
        }

        public static int getSubtitleId(Type type) {
            return type.subtitleId;
        }

        /**
         * This key selects the text branches in onCreateView and is the default purchase source
         * and analytics "promo_popup" value.
         */
        public static String getPurchasedFrom(Type type) {
            return type.purchasedFrom;
        }

        public static String getTitleFirstText(Type type) {
            return type.titleFirstText;
        }

        public static String getTitleSecondText(Type type) {
            return type.titleSecondText;
        }

        public static String getDescriptionText(Type type) {
            return type.descriptionText;
        }
    }
}
