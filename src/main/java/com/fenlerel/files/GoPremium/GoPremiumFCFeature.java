/*
 * Acts as a transparent host activity that turns the PurchasedFrom intent extra into an upsell
 * dialog or an immediate purchase. onCreate maps the extra to a premium feature, a message, a
 * tracking source and a product config alias, and stores the source and alias in the _extra
 * request. Dialog keys then show a GoPremiumDialog or GoPremiumPopupDialog, and direct-purchase
 * keys start the yearly or monthly flow at once. requestFinished closes the activity after a
 * request for the direct keys and drive_tile_badge, while the dialog listener closes it when its
 * dialog is dismissed. The base layout, width and price steps are left empty, so nothing else is
 * drawn.
 */
package com.fenlerel.files.GoPremium;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.GoPremiumDialog;
import com.fenlerel.libfilemng.util.GoPremiumPopupDialog;
import com.fenlerel.monetization.GoPremiumTracking;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.types.LicenseLevel;
import com.fenlerel.registration2.types.PremiumFeatures;

import app.actions.premium.FeatureBuyYearClickListener;
import app.backup.ThemeHelper;
import app.billing.purchase.IapConfig;
import app.billing.purchase.LicenseManager;
import app.billing.purchase.SubscriptionProduct;
import app.iap.web.PurchaseHelper;
import com.fenlerel.office.util.DialogUtils;
import e.k.navigation.open.PremiumDialog;

public class GoPremiumFCFeature extends GoPremiumFC {
    /**
     * A blank transparent view set as content in onCreate and returned by getManLayout.
     */
    public View featureView;
    public String purchasedFrom;
    /**
     * Set in onCreate, returned by getTrackingSource and copied into the request extra.
     */
    public GoPremiumTracking.Source trackingSource;

    @Override
    public View.OnClickListener getBuyClickListener() {
        return new FeatureBuyYearClickListener(this);
    }

    @Override
    public View getManLayout() {
        return featureView;
    }

    @Override
    public InAppPurchaseApi.Price getPriceMonthly() {
        return super.getPriceMonthly();
    }

    @Override
    public GoPremiumTracking.Source getTrackingSource() {
        return trackingSource;
    }

    @Override
    public void onActivityCreateSetTheme() {
        ThemeHelper.applyTheme(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GoPremiumTracking.Source personalSource = GoPremiumTracking.Source.GO_PERSONAL;
        GoPremiumTracking.Source premiumSource = GoPremiumTracking.Source.GO_PREMIUM;

        super.onCreate(savedInstanceState);

        // Background color 0 is fully transparent, so the window shows nothing but the dimming and
        // the dialogs opened later.
        featureView = new View(this);
        featureView.setBackgroundColor(0);

        this.setContentView(featureView);

        purchasedFrom = getIntent().getStringExtra("PurchasedFrom");

        // Defaults before the key checks: the message from PurchaseHelper for this key, the
        // GO_PERSONAL_WITH_TRIAL source and the trial popup config; the branches below override
        // them.
        int id = PurchaseHelper.getMessageResId(purchasedFrom);
        String contentText = getString(id);

        LicenseLevel licenseLevel = LicenseManager.getInstance().pricingPlan.licenseLevel;
        this.trackingSource = GoPremiumTracking.Source.GO_PERSONAL_WITH_TRIAL;


        PremiumFeatures feature = null;
        String alias = MonetizationUtils.getTrialPopupConfig();
        // Feature keys match exactly and promo keys ignore case. A _NOW key swaps in the action
        // message and tracks GO_PERSONAL for pro licenses, GO_PREMIUM otherwise; a _TRIAL key
        // keeps the default message and source; both use the notification config. E.g. VAULT_TRIAL
        // gives VAULT, the default text, GO_PERSONAL_WITH_TRIAL and the notification config.
        if ("TRASH_BIN_NOW".equals(purchasedFrom)) {
            feature = PremiumFeatures.O;
            contentText = getString(R.string.fc_go_premium_message_action_smallcaps);
            boolean isPro = LicenseLevel.pro == licenseLevel;
            this.trackingSource = ((isPro)) ? personalSource : premiumSource;
            alias = MonetizationUtils.getNotificationConfig();
        } else if ("TRASH_BIN_TRIAL".equals(purchasedFrom)) {
            feature = PremiumFeatures.O;
            alias = MonetizationUtils.getNotificationConfig();
        } else if ("STORAGE_INFO_NOW".equals(purchasedFrom)) {
            feature = PremiumFeatures.STORAGE_INFO;
            contentText = getString(R.string.fc_go_premium_message_action_smallcaps);
            boolean isPro = LicenseLevel.pro == licenseLevel;
            this.trackingSource = ((isPro)) ? personalSource : premiumSource;
            alias = MonetizationUtils.getNotificationConfig();
        } else if ("STORAGE_INFO_TRIAL".equals(purchasedFrom)) {
            feature = PremiumFeatures.STORAGE_INFO;
            alias = MonetizationUtils.getNotificationConfig();
        } else if ("HIDDEN_FILES_FOLDERS_NOW".equals(purchasedFrom)) {
            feature = PremiumFeatures.HIDDEN_FILES_FOLDERS;
            contentText = getString(R.string.fc_go_premium_message_action_smallcaps);
            boolean isPro = LicenseLevel.pro == licenseLevel;
            this.trackingSource = ((isPro)) ? personalSource : premiumSource;
            alias = MonetizationUtils.getNotificationConfig();
        } else if ("HIDDEN_FILES_FOLDERS_TRIAL".equals(purchasedFrom)) {
            feature = PremiumFeatures.HIDDEN_FILES_FOLDERS;
            alias = MonetizationUtils.getNotificationConfig();
        } else if ("BOOKMARKS_NOW".equals(purchasedFrom)) {
            feature = PremiumFeatures.X;
            contentText = getString(R.string.fc_go_premium_message_action_smallcaps);
            boolean isPro = LicenseLevel.pro == licenseLevel;
            this.trackingSource = ((isPro)) ? personalSource : premiumSource;
            alias = MonetizationUtils.getNotificationConfig();
        } else if ("BOOKMARKS_TRIAL".equals(purchasedFrom)) {
            feature = PremiumFeatures.X;
            alias = MonetizationUtils.getNotificationConfig();
        } else if ("CONVERT_FILES_NOW".equals(purchasedFrom)) {
            feature = PremiumFeatures.Q;
            contentText = getString(R.string.fc_go_premium_message_action_smallcaps);
            boolean isPro = LicenseLevel.pro == licenseLevel;
            this.trackingSource = ((isPro)) ? personalSource : premiumSource;
            alias = MonetizationUtils.getNotificationConfig();
        } else if ("CONVERT_FILES_TRIAL".equals(purchasedFrom)) {
            feature = PremiumFeatures.Q;
            alias = MonetizationUtils.getNotificationConfig();
        } else if ("SECURE_MODE_NOW".equals(purchasedFrom)) {
            feature = PremiumFeatures.SECURE_MODE;
            contentText = getString(R.string.fc_go_premium_message_action_smallcaps);
            boolean isPro = LicenseLevel.pro == licenseLevel;
            this.trackingSource = ((isPro)) ? personalSource : premiumSource;
            alias = MonetizationUtils.getNotificationConfig();
        } else if ("SECURE_MODE_TRIAL".equals(purchasedFrom)) {
            feature = PremiumFeatures.SECURE_MODE;
            alias = MonetizationUtils.getNotificationConfig();
        } else if ("VAULT_NOW".equals(purchasedFrom)) {
            feature = PremiumFeatures.VAULT;
            contentText = getString(R.string.fc_go_premium_message_action_smallcaps);
            boolean isPro = LicenseLevel.pro == licenseLevel;
            this.trackingSource = ((isPro)) ? personalSource : premiumSource;
            alias = MonetizationUtils.getNotificationConfig();
        } else if ("VAULT_TRIAL".equals(purchasedFrom)) {
            feature = PremiumFeatures.VAULT;
            alias = MonetizationUtils.getNotificationConfig();
        } else if ("promo_popup_50_gb_notification".equalsIgnoreCase(purchasedFrom)) {
            alias = MonetizationUtils.getPromoPopupConfig(purchasedFrom);
        } else if ("promo_popup_50_gb".equalsIgnoreCase(purchasedFrom)) {
            alias = MonetizationUtils.getTrialPopupConfig();
        } else if ("promo_popup_unused_files".equalsIgnoreCase(purchasedFrom) || "promo_popup_3_months".equalsIgnoreCase(purchasedFrom) || "promo_popup_personal".equalsIgnoreCase(purchasedFrom) || "promo_popup_personal_notification".equalsIgnoreCase(purchasedFrom)) {
            alias = MonetizationUtils.getPromoPopupConfig(purchasedFrom);
        } else if ("MUSIC_PLAYER_NOW".equals(purchasedFrom)) {
            feature = PremiumFeatures.S;
            contentText = getString(R.string.fc_go_premium_message_action_smallcaps);
            boolean isPro = LicenseLevel.pro == licenseLevel;
            this.trackingSource = ((isPro)) ? personalSource : premiumSource;
            alias = MonetizationUtils.getNotificationConfig();
        } else if ("MUSIC_PLAYER_TRIAL".equals(purchasedFrom)) {
            feature = PremiumFeatures.S;
            alias = MonetizationUtils.getNotificationConfig();
        } else {
            try {
                // The double negation reduces to this: convert_files_screen, drive_tile_badge and
                // REMOVE_ADS_EULA get no feature, and any other key is looked up as a
                // PremiumFeatures constant by name.
                if (!(!("convert_files_screen".equalsIgnoreCase(purchasedFrom) || "drive_tile_badge".equalsIgnoreCase(purchasedFrom) || "REMOVE_ADS_EULA".equalsIgnoreCase(purchasedFrom)))) {
                    feature = null;
                } else {
                    // valueOf throws IllegalArgumentException for an unknown name and
                    // NullPointerException for a null key; either is reported as non-fatal,
                    // feature stays null and the dialog still opens.
                    PremiumFeatures premiumFeatures = PremiumFeatures.valueOf(purchasedFrom);
                    feature = premiumFeatures;
                }
            } catch (Throwable th) {
                // report the unexpected value
                Debug.reportNonFatal(th, th.getMessage());
            }
        }
        InAppPurchaseApi.SubscriptionPriceRequestExtra subscriptionPriceRequestExtra = new InAppPurchaseApi.SubscriptionPriceRequestExtra();
        this._extra = subscriptionPriceRequestExtra;
        IapConfig manager = new IapConfig(alias);
        subscriptionPriceRequestExtra.forcedProductDef = manager;
        this._extra.source = trackingSource;
        // Keys outside the direct-purchase list get a dialog: drive_tile_badge shows the premium
        // popup with its message, and every other key shows GoPremiumDialog with the feature and
        // message chosen above.
        if ((!("convert_files_screen".equalsIgnoreCase(purchasedFrom) || "promo_popup_50_gb".equalsIgnoreCase(purchasedFrom) || "promo_popup_unused_files".equalsIgnoreCase(purchasedFrom) || "promo_popup_50_gb_notification".equalsIgnoreCase(purchasedFrom) || "promo_popup_3_months".equalsIgnoreCase(purchasedFrom) || "promo_popup_personal".equalsIgnoreCase(purchasedFrom) || "promo_popup_personal_notification".equalsIgnoreCase(purchasedFrom) || "REMOVE_ADS_EULA".equalsIgnoreCase(purchasedFrom)))) {
            if ("drive_tile_badge".equalsIgnoreCase(purchasedFrom)) {
                String message = getString(PurchaseHelper.getMessageResId(purchasedFrom));
                GoPremiumPopupDialog goPremiumPopupDialog = GoPremiumPopupDialog.createDialog(GoPremiumPopupDialog.Type.PREMIUM_POPUP_5_GB, message, true, null);
                goPremiumPopupDialog.show(getSupportFragmentManager(), "premiumPopupTag");
            } else {
                int resId = R.layout.go_premium_dialog_layout_v2;
                GoPremiumDialog premiumDialog = new GoPremiumDialog(this, resId, feature, new PremiumDialog.PremiumListener() {
                    // Set when the dialog is rebuilt for a configuration change, so the dismissal
                    // that follows skips finish once instead of closing the activity.
                    public boolean recreating = false;

                    @Override
                    public void onGoPremium(@NonNull String feature, @Nullable String storageFeatureDialogText) {
                        // Starts GoPremiumFC with the feature name plus a fixed suffix as the
                        // purchase source.
                        GoPremiumFC.start((Activity) GoPremiumFCFeature.this, feature + " from Go Premium");
                    }

                    @Override
                    public void onConfigurationRecreate() {
                        this.recreating = true;
                    }

                    @Override
                    public void onDismissed() {
                        if (this.recreating) {
                            this.recreating = false;
                        } else {
                            // A real dismissal finishes this host activity, which has no content
                            // of its own.
                            finish();
                        }
                    }
                }, contentText);
                DialogUtils.showDialog(premiumDialog);
            }
        } else {
            // Monthly is bought only when the forced config has a premium item whose yearly id is
            // empty; a missing item or a non-empty yearly id leads to the yearly purchase.
            SubscriptionProduct item = this._extra.forcedProductDef.getItem(InAppPurchaseApi.IapType.premium);
            if (item != null && TextUtils.isEmpty(item.yearlyId())) {
                startBuyMonthlyIAP();
            } else {
                startBuyYearIAP();
            }
        }

        // Sent after the dialog or purchase has started, and only when a purchase handler exists.
        if (_purchaseHandler != null) {
            InAppPurchaseApi.SubscriptionPriceRequestExtra subscriptionPriceRequestExtra2 = this._extra;
            _purchaseHandler.delegate.requestPurchase(subscriptionPriceRequestExtra2);
        }
    }

    @Override
    public void updateSystemUiFlags() {
        // Dims the content behind this window to 60 percent, darker than the bottom-sheet trial
        // screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setDimAmount(0.6f);
    }

    /**
     * This step and the create, width, price and price-error overrides below are empty, so the
     * base class builds no layout here; the blank view and the dialogs are the whole UI.
     */
    @Override
    public void initLayout() {

    }

    @Override
    public void onGoPremiumCreate() {

    }

    @Override
    public void determineWidth() {

    }

    @Override
    public void requestPrices() {

    }

    @Override
    public void handlePricesError(int errorCode) {

    }

    @Override
    public synchronized void requestFinished(int code) {
        // The parent handles the result first, and only then may this activity close.
        super.requestFinished(code);

        // Because of the grouping, REMOVE_ADS_EULA finishes whatever the code is, while the other
        // direct-purchase keys and drive_tile_badge finish only when the code is not 8; dialog
        // keys stay open until their dialog is dismissed.
        if (code != 8 && ("convert_files_screen".equalsIgnoreCase(purchasedFrom) || "promo_popup_50_gb".equalsIgnoreCase(purchasedFrom) || "promo_popup_unused_files".equalsIgnoreCase(purchasedFrom) || "promo_popup_50_gb_notification".equalsIgnoreCase(purchasedFrom) || "promo_popup_3_months".equalsIgnoreCase(purchasedFrom) || "promo_popup_personal".equalsIgnoreCase(purchasedFrom) || "promo_popup_personal_notification".equalsIgnoreCase(purchasedFrom) || "drive_tile_badge".equalsIgnoreCase(purchasedFrom)) || "REMOVE_ADS_EULA".equalsIgnoreCase(purchasedFrom)) {
            finish();
        }
    }

}
