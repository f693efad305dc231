/*
 * Shows a bottom-sheet offer with monthly and yearly subscription prices and wires its buttons to
 * buy, billing-unavailable or dismiss handlers. show() first checks whether the license can be
 * upgraded, and only then starts this activity for a result with the launch source as an extra.
 * initContent reads that source and builds _extra from the trial popup config. Auto-prompt sources
 * are filled at once through resetPricesAndUpdate(-1). Other sources show blinking placeholders
 * until the store replies through resetPricesAndShowButtonsPrv. resetPricesAndUpdate looks up both
 * prices, recomputes proUpgradeTrial, and then runs the populate methods, which all read that flag
 * and isProUpgradeAvailable().
 */
package com.fenlerel.files.GoPremium;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.files.onboarding.OnBoardingActivity;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.ui.BottomOfferOtherActivity;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.actions.premium.BillingUnavailableClickListener;
import app.actions.premium.MonthYearBuyMonthClickListener;
import app.actions.premium.MonthYearBuyYearClickListener;
import app.actions.premium.MonthYearDismissClickListener;
import app.backup.FileManagerUtils;
import app.billing.purchase.IapConfig;
import app.billing.purchase.LicenseManager;
import app.billing.purchase.SubscriptionProduct;
import app.eula.EulaUtils;
import app.iap.web.PurchaseHelper;
import app.about.utils.ActivityUtils;
import app.util.DensityUtils;
import app.core2.BaseApplication;
import app.ads.AdUtils;
import app.share.picker.PlatformHelper;
import app.share.picker.ViewUtils;
import app.files.PermissionUtils;
import app.overlay.api.OverlayConfig;
import prefs.sync.PrefsUtil;
import app.tags.TagManager;

public class GoPremiumFCMonthYearBottomSheet extends GoPremiumFCBottomTrial {

    /**
     * Launch source read from the "PurchasedFrom" intent extra in initContent; null when the extra
     * is absent, which every literal-first equals() check treats as "not an auto-prompt source".
     */
    public String purchasedFrom;
    /**
     * Recomputed on every resetPricesAndUpdate call. It is true only when a pro upgrade is
     * available and the store response code is 3 or 60. When true, the hint, subtitle and
     * secondary button are hidden and the main button gets the billing-unavailable listener.
     */
    public boolean proUpgradeTrial = false;

    /**
     * Shared by the close button, the outer container, the "continue with ads" link and
     * getBackClickListener. Changing it changes all four.
     */
    public View.OnClickListener backClickListener = new MonthYearDismissClickListener(this);

    @Override
    public void setPrices() {
        // Prices are filled in by resetPricesAndUpdate
    }

    /**
     * Called from onStart, so it runs again each time the activity becomes visible: the preference
     * flag and timestamp are rewritten and the fly-in animation replays.
     */
    public void setupPopup() {

        // Both values go into the "prefsTrialVersionFC" store; the timestamp therefore holds the
        // time of the most recent display, not the first.
        PrefsUtil.putBoolean2("prefsTrialVersionFC", "trialShownOnFirstLaunch", true);
        PrefsUtil.putLong2("prefsTrialVersionFC", "trialScreenTimestamp", System.currentTimeMillis());

        // Focus is requested 200 ms later on the main handler instead of now; if the button is not
        // in the layout by then, nothing happens.
        BaseApplication.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MaterialButton btn = findViewById(R.id.go_premium_button_main);
                if (btn != null) {
                    btn.requestFocus();
                }
            }
        }, 200);

        final Animation animIn = AnimationUtils.loadAnimation(this, R.anim.fly_in_bottom);

        popupContainer = findViewById(R.id.parent_layout_container);

        // The window is dimmed only once the fly-in ends, so the backdrop stays undimmed while the
        // sheet slides in; a null window skips the dim.
        animIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Window window = getWindow();
                if (window != null) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    // With FLAG_DIM_BEHIND, dimAmount runs from 0 (no dim) to 1 (fully dark), so
                    // 0.4 darkens the content behind to 40%.
                    params.dimAmount = 0.4f;
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    window.setAttributes(params);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // popupContainer is assigned from the layout just above; the layout must contain
        // parent_layout_container for this call to work.
        popupContainer.startAnimation(animIn);

        final View bottomPopupContainer = findViewById(R.id.fab_bottom_popup_container);
        // BottomSheetBehavior.from requires the view to sit in a CoordinatorLayout with a
        // bottom-sheet behavior set, otherwise it throws IllegalArgumentException.
        final BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomPopupContainer);
        behavior.addBottomSheetCallback(new BottomOfferOtherActivity.ActivityBottomSheetCallback(this));

        View parentContainer = popupContainer;
        // A tap on the outer container dismisses through the same listener as the close button.
        parentContainer.setOnClickListener(backClickListener);
    }

    /**
     * Entry point for callers. When the license checker reports no possible upgrade, nothing is
     * shown and the calling activity itself is finished. OnBoardingActivity gets finishWithResult
     * with -1, which is the value of Activity.RESULT_OK.
     */
    public static void show(Activity activity, int requestCode, String subscriptionLaunchSource) {
        if (!LicenseManager.getInstance().getLicenseChecker().canUpgradeToPremium()) {
            if (activity instanceof OnBoardingActivity) {
                ((OnBoardingActivity)activity).finishWithResult(-1, null);
            } else {
                activity.finish();
            }

            return;
        }

        Intent intent = new Intent(activity, GoPremiumFCMonthYearBottomSheet.class);
        // The source string set here decides later behavior: isAutoPromptSource and the
        // continue-with-ads link both compare it with fixed literals.
        intent.putExtra("PurchasedFrom", subscriptionLaunchSource);

        // The result delivered back is RESULT_OK from finishGoPremium or from a priceless -1
        // response, and RESULT_CANCELED from the back key.
        PermissionUtils.startActivityForResultSafe(activity, intent, requestCode, null);
    }


    /**
     * Branches are tried in order. proUpgradeTrial hides the hint. An available pro upgrade uses
     * one template for one price. Two prices get a generic multi-plan text. A single price gets an
     * intro, trial or promo text. A known product without prices hides the hint, and anything else
     * is reported through Debug.fail with the view left as it was.
     */
    public void populateHint(@Nullable  InAppPurchaseApi.Price monthly, @Nullable  InAppPurchaseApi.Price yearly, @Nullable final SubscriptionProduct product) {
        TextView hintText = findViewById(R.id.go_premium_hint);
        if (hintText == null) {
            return;
        }

        if (proUpgradeTrial) {
            ViewUtils.hideGone(hintText);
        } else
        if (isProUpgradeAvailable()) {
            // Yearly wins over monthly here. The same five arguments (price, period word,
            // non-discounted price, period word, store name) feed either template, and only the
            // Huawei AppGallery check picks which one. With neither price, no text is set, yet the
            // view is still shown below.
            if (yearly != null) {
                final String yearText = getString(R.string.go_premium_period_year);
                final boolean hms = VersionCompatibilityUtils.isHuaweiAppGallery();
                hintText.setText(getString(hms ? R.string.go_premium_description_intro :
                                R.string.go_premium_description_trial_go_personal,
                        yearly.getPriceFormatted(), yearText,
                        yearly.getPriceNonDiscountedFormatted(true), yearText,
                        PurchaseHelper.getDefaultStoreName()));
            }
            else if (monthly != null) {
                final String monthText = getString(R.string.go_premium_period_month);
                final boolean hms = VersionCompatibilityUtils.isHuaweiAppGallery();
                hintText.setText(getString(hms ? R.string.go_premium_description_intro :
                                R.string.go_premium_description_trial_go_personal,
                        monthly.getPriceFormatted(), monthText,
                        monthly.getPriceNonDiscountedFormatted(true), monthText,
                        PurchaseHelper.getDefaultStoreName()));
            }

            ViewUtils.show2(hintText);
        }
        else if (monthly != null && yearly != null) {
            hintText.setText(getString(R.string.go_premium_description_multiple, PurchaseHelper.getDefaultStoreName()));
            ViewUtils.show2(hintText);
        }
        else if (yearly != null) {
            final String years = getString(R.string.go_premium_period_year);
            // Intro price takes priority over a free trial, e.g. a yearly plan with both gets the
            // intro template listing the current price and the crossed-out full price.
            if (yearly.hasIntroductoryPrice()) {
                hintText.setText(getString(R.string.go_premium_description_intro,
                                                   yearly.getPriceFormatted(), years,
                                                   yearly.getPriceNonDiscountedFormatted(true), years, PurchaseHelper.getDefaultStoreName()));
            } else
            if (yearly.getFreeTrialPeriod() != null) {
                hintText.setText(getString(R.string.go_premium_description_trial,
                                                   yearly.getPriceFormatted(), years, PurchaseHelper.getDefaultStoreName()));
            } else {
                hintText.setText(getString(R.string.go_premium_description_promo,
                                                   yearly.getPriceFormatted(), years, PurchaseHelper.getDefaultStoreName()));
            }

            ViewUtils.show2(hintText);
        }
        else if (monthly != null) {
            final String months = getString(R.string.go_premium_period_month);
            if (monthly.hasIntroductoryPrice()) {
                hintText.setText(getString(R.string.go_premium_description_intro,
                                                   monthly.getPriceFormatted(), months,
                                                   monthly.getPriceNonDiscountedFormatted(true), months, PurchaseHelper.getDefaultStoreName()));
            } else
            if (monthly.getFreeTrialPeriod() != null) {
                hintText.setText(getString(R.string.go_premium_description_trial,
                                                   monthly.getPriceFormatted(), months, PurchaseHelper.getDefaultStoreName()));
            } else {
                hintText.setText(getString(R.string.go_premium_description_promo,
                                                   monthly.getPriceFormatted(), months, PurchaseHelper.getDefaultStoreName()));
            }

            ViewUtils.show2(hintText);
        }
        else if (product != null && (product.isYearly() || product.isMonthly())) {
            ViewUtils.hideGone(hintText);
        } else {
            Debug.fail("No monthly / yearly found " +
                               "_extra = " + _extra);
        }

    }

    /**
     * The main button always buys the yearly plan when a yearly price exists; monthly moves to the
     * secondary button only when both prices exist. Listeners are created fresh on every call, so
     * each price update replaces the previous ones.
     */
    public void populateButtons(@Nullable  InAppPurchaseApi.Price monthly, @Nullable  InAppPurchaseApi.Price yearly, @Nullable final SubscriptionProduct product) {

        final TextView mainButton = findViewById(R.id.go_premium_button_main);
        final TextView secondaryButton = findViewById(R.id.go_premium_button_secondary);

        if (mainButton == null || secondaryButton == null) {
            return;
        }

        View.OnClickListener buyMonthly = new MonthYearBuyMonthClickListener(this);
        View.OnClickListener buyYearly = new MonthYearBuyYearClickListener(this);
        View.OnClickListener billingUnavailable = new BillingUnavailableClickListener(this);

        // In the trial-response state no purchase is attempted; the only action offered is the
        // billing-unavailable handler.
        if (proUpgradeTrial) {
            ViewUtils.hideGone(secondaryButton);
            mainButton.setOnClickListener(billingUnavailable);
        }
        else if (monthly != null && yearly != null) {
            mainButton.setOnClickListener(buyYearly);
            // Without a free trial the layout's trial-oriented label is replaced with a plain
            // continue label; with a trial the layout text is kept.
            if (yearly.getFreeTrialPeriod() == null){
                mainButton.setText(R.string.continue_btn);
            }
            secondaryButton.setOnClickListener(buyMonthly);
            secondaryButton.setText(getString(R.string.go_premium_trial_monthly_subscribe_price, monthly.getPriceFormatted()));
            ViewUtils.show2(secondaryButton);
        }
        else if (yearly != null) {
            mainButton.setOnClickListener(buyYearly);
            if (yearly.getFreeTrialPeriod() == null){
                mainButton.setText(R.string.continue_btn);
            }
            ViewUtils.hideGone(secondaryButton);
        }
        else if (monthly != null) {
            mainButton.setOnClickListener(buyMonthly);
            if (monthly.getFreeTrialPeriod() == null){
                mainButton.setText(R.string.continue_btn);
            }
            ViewUtils.hideGone(secondaryButton);
        }
        else if (product != null && product.isYearly()) {
            mainButton.setOnClickListener(buyYearly);
            mainButton.setText(R.string.continue_btn);
            ViewUtils.hideGone(secondaryButton);
        }
        else if (product != null && product.isMonthly()) {
            mainButton.setOnClickListener(buyMonthly);
            mainButton.setText(R.string.continue_btn);
            ViewUtils.hideGone(secondaryButton);
        } else {
            Debug.fail("No monthly / yearly found " +
                               "_extra = " + _extra);
        }

        // The main button is made visible in every branch, including the Debug.fail branch, where
        // this call sets no listener on it.
        ViewUtils.show2(mainButton);
    }

    /**
     * Unlike the other populate methods, the monthly intro price is checked before the yearly one.
     * Example: monthly with intro price plus yearly with a 7-day trial gives the monthly title;
     * two trial-only prices fall to the last branch and show the trial day count.
     */
    public void populateRow1Title(@Nullable  InAppPurchaseApi.Price monthly, @Nullable  InAppPurchaseApi.Price yearly) {
        final TextView row1TitleText = findViewById(R.id.go_premium_row1_title);
        if (row1TitleText == null) {
            return;
        }
        if (isProUpgradeAvailable() || proUpgradeTrial) {
            row1TitleText.setText(R.string.go_personal_popup_title_first);
        } else if (isUnusedFilesMode()) {
            row1TitleText.setText(R.string.go_premium_popup_subtitle_unused_files);
        } else if (monthly != null && monthly.hasIntroductoryPrice()) {
            row1TitleText.setText(R.string.go_premium_monthly_title);
        } else if (yearly != null && yearly.hasIntroductoryPrice()) {
            row1TitleText.setText(R.string.go_premium_year_title);
        } else if (yearly == null && monthly == null) {
            row1TitleText.setText(R.string.go_personal_popup_title_first);
        } else {
            // With a yearly 7-day trial and a monthly 3-day trial this yields 7, because
            // getTrialDays reads yearly first.
            int trialDays = getTrialDays(monthly, yearly);
            row1TitleText.setText(getString(R.string.go_premium_monthly_yearly_title1, trialDays));
        }

        ViewUtils.show2(row1TitleText);
    }

    /**
     * Shows the headline price line. The unused-files branch shows a current price plus a
     * struck-through reference price and may shrink both texts. The remaining branches show an
     * intro price, the plain "premium" label, or a generic two-plan title.
     */
    public void populateRow2Title(@Nullable  InAppPurchaseApi.Price monthly, @Nullable  InAppPurchaseApi.Price yearly) {
        final TextView row2TitleText = findViewById(R.id.go_premium_row2_title);
        if (row2TitleText == null) {
            return;
        }
        if (isProUpgradeAvailable()) {
            row2TitleText.setText(R.string.fc_premium_plus_edition);
        } else
        if (proUpgradeTrial) {
            row2TitleText.setText(R.string.premium);
        }
        else if (isUnusedFilesMode()) {
            boolean shortText = false;
            String priceText = null;
            String crossedOutPriceText = null;
            if (yearly != null) {
                float discount = _promo.getDiscountFloat(yearly);

                priceText = yearly.getPriceFormatted();
                // The crossed-out value is the non-discounted price when an intro price exists,
                // otherwise the price produced by getPriceDiscountedAndFormatted from the promo
                // discount.
                crossedOutPriceText = yearly.hasIntroductoryPrice() ?
                                      yearly.getPriceNonDiscountedFormatted(true) :
                                      yearly.getPriceDiscountedAndFormatted(discount);

                // A currency string longer than one character (for example a three-letter code
                // instead of a one-character symbol) switches to the smaller text sizes below.
                if (yearly.getCurrency() != null && yearly.getCurrency().length() > 1) {
                    shortText = true;
                }
            } else
            if (monthly != null) {
                float discount = _promo.getDiscountFloat(monthly);

                priceText = monthly.getPriceFormatted();
                crossedOutPriceText = monthly.hasIntroductoryPrice() ?
                                      monthly.getPriceNonDiscountedFormatted(true) :
                                      monthly.getPriceDiscountedAndFormatted(discount);

                if (monthly.getCurrency() != null && monthly.getCurrency().length() > 1) {
                    shortText = true;
                }
            }

            // If either string is empty, neither text is changed, but the row still becomes
            // visible at the end with whatever text it had.
            if (!TextUtils.isEmpty(priceText) && !TextUtils.isEmpty(crossedOutPriceText)) {
                if (shortText) {
                    // Example: "9,99" (4 chars) against "19,99" (5 chars) picks the smallest size;
                    // "9,99" against "9,99" keeps the smaller one.
                    int dimenId = (priceText.length() > 4 || crossedOutPriceText.length() > 4) ?
                                  R.dimen.goPremiumRow2TitleSize_smallest : R.dimen.goPremiumRow2TitleSize_smaller;
                    float textSize = getResources().getDimension(dimenId);
                    row2TitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }

                row2TitleText.setText(priceText);

                TextView row2DiscountTitleText = findViewById(R.id.go_premium_row2_title_discount);
                if (row2DiscountTitleText != null) {

                    if (shortText) {
                        float textSize =  getResources().getDimension(R.dimen.goPremiumRow2DiscountTitleSize_small);
                        row2DiscountTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    }

                    row2DiscountTitleText.setText(crossedOutPriceText);
                    // OR-ing keeps the view's existing paint flags and only adds the
                    // strike-through.
                    row2DiscountTitleText.setPaintFlags(row2DiscountTitleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // strike-through
                    ViewUtils.show2(row2DiscountTitleText);
                }
            }
        } else
        if (monthly != null && monthly.hasIntroductoryPrice()) {
            row2TitleText.setText(monthly.getPriceFormatted());
        } else
        if (yearly != null && yearly.hasIntroductoryPrice()) {
            row2TitleText.setText(yearly.getPriceFormatted());
        } else
        if (yearly == null && monthly == null) {
            row2TitleText.setText(R.string.premium);
        } else {
            row2TitleText.setText(R.string.go_premium_monthly_yearly_title2);
        }

        ViewUtils.show2(row2TitleText);
    }

    /**
     * Shows a "save N%" ribbon. A remote flag (default true) can hide it entirely, and saveText is
     * required while a missing ribbon view is passed on as is. The percent comes from the promo or
     * intro price in unused-files mode, and from the yearly-per-month versus monthly price when
     * both exist. A remote default applies when the forced product is both monthly and yearly but
     * prices are missing.
     */
    public void populateSaveRibbon(@Nullable  InAppPurchaseApi.Price monthly, @Nullable  InAppPurchaseApi.Price yearly, @Nullable final SubscriptionProduct product) {

        final View saveRibbon = findViewById(R.id.go_premium_save_ribbon);
        final TextView saveText = findViewById(R.id.go_premium_save_ribbon_label);

        if (saveText == null) {
            return;
        }

        if (!TagManager.getBooleanOrDefault("goPremiumShowSaveLabel", true)) {
            ViewUtils.hideGone(saveRibbon);
            return;
        }

        if (isUnusedFilesMode()) {
            long percent = 0;
            if (yearly != null) {
                // Without an intro price the promo discount fraction is scaled to a whole percent,
                // e.g. 0.3f gives Math.round(30.0f) = 30.
                percent = !yearly.hasIntroductoryPrice() ?
                        Math.round(_promo.getDiscountFloat(yearly) * 100) :
                        InAppPurchaseApi.Price.roundIapSaving(yearly.getIntroductoryPrice(), yearly.getPrice());
            } else
            if (monthly != null) {
                percent = !monthly.hasIntroductoryPrice() ?
                        Math.round(_promo.getDiscountFloat(monthly) * 100) :
                        InAppPurchaseApi.Price.roundIapSaving(monthly.getIntroductoryPrice(), monthly.getPrice());
            }

            // A zero or negative percent hides the ribbon instead of showing "save 0%".
            if (percent > 0) {
                saveText.setText(getString(R.string.save_percent, percent));
                ViewUtils.show2(saveRibbon);
            } else {
                ViewUtils.hideGone(saveRibbon);
            }
        } else
        if (yearly != null && monthly != null) {
            // The yearly price is converted to a per-month figure before comparison, so the saving
            // compares like with like against the monthly price.
            double yearlyPrice = yearly.getPriceYearlyForMonth();
            long savePercent = InAppPurchaseApi.Price.roundIapSaving(yearlyPrice, monthly.getPrice());
            saveText.setText(getString(R.string.save_percent, savePercent));
            ViewUtils.show2(saveRibbon);
        }
        else if (_extra != null && _extra.forcedProductDef != null && product != null && product.isMonthly() && product.isYearly()) {
            // This branch is reached only when not both prices are known; the percent is then a
            // remote value with 50 as default.
            int savePercent = TagManager.getInt("trialPopupDefaultSavedPercent", 50);
            saveText.setText(getString(R.string.save_percent, savePercent));
            ViewUtils.show2(saveRibbon);
        }
        else {
            ViewUtils.hideGone(saveRibbon);
        }
    }

    /**
     * Builds the text first and decides visibility afterwards. proUpgradeTrial hides both views.
     * Without a pro upgrade, an empty text hides them with GONE when there are no prices and with
     * INVISIBLE when prices exist. In every other case the text is set and both views are shown.
     */
    public void populateSubtitle(@Nullable  InAppPurchaseApi.Price monthly, @Nullable  InAppPurchaseApi.Price yearly) {
        final TextView subtitleTitleText = findViewById(R.id.go_premium_subtitle);
        final TextView subtitleTextHint = findViewById(R.id.go_premium_subtitle_hint);

        if (subtitleTitleText == null) {
            return;
        }

        SpannableStringBuilder subtitleText = null;
        if (isProUpgradeAvailable() && !proUpgradeTrial) {
            if (VersionCompatibilityUtils.isHuaweiAppGallery()) {
                // Prefers the yearly price; the non-discounted and discounted strings are combined
                // by PurchaseHelper.buildPriceText.
                InAppPurchaseApi.Price price = ((yearly != null)) ? yearly : monthly;
                String priceNoDiscountFormatted = price.getPriceNonDiscountedFormatted(true);
                String priceDiscountedFormatted1YearSub = MonetizationUtils.formatPrice(price.getPriceFormatted(), false);
                subtitleText = PurchaseHelper.buildPriceText(price, priceNoDiscountFormatted, priceDiscountedFormatted1YearSub);
            }
            else {
                subtitleTitleText.setTypeface(Typeface.create("sans-serif-black", Typeface.NORMAL));
                int trialDays = getTrialDays(monthly, yearly);
                // The free-label string takes the trial day count from getTrialDays, e.g. 7 when
                // the yearly plan carries a 7-day trial.
                String subtitle = String.format(getString(R.string.fc_gopremium_label_free_allcaps), trialDays);
                subtitleText = new SpannableStringBuilder(subtitle);
            }
        }
        else if (isUnusedFilesMode()) {
            if (yearly != null) {
                subtitleText = new SpannableStringBuilder(getString(R.string.fc_gopremium_yearly_price_2));
            } else
            if (monthly != null) {
                subtitleText = new SpannableStringBuilder(getString(R.string.fc_gopremium_monthly_price_3));
            }
        }
        else if (monthly != null && yearly != null) {
            // With both prices the subtitle always quotes the yearly price, in bold through
            // buildBoldText.
            subtitleText = buildBoldText(R.string.go_premium_year_subtitle, yearly.getPriceFormatted());
        }
        else if (yearly != null) {
            if (yearly.hasIntroductoryPrice()) {
                subtitleText = buildBoldText(R.string.go_premium_yearly_subtitle2, yearly.getPriceNonDiscountedFormatted(true));
            } else {
                subtitleText = buildBoldText(R.string.go_premium_year_subtitle, yearly.getPriceFormatted());
            }
        }
        else if (monthly != null) {
            if (monthly.hasIntroductoryPrice()) {
                subtitleText = buildBoldText(R.string.go_premium_monthly_subtitle2, monthly.getPriceNonDiscountedFormatted(true));
            } else {
                subtitleText = buildBoldText(R.string.go_premium_monthly_subtitle, monthly.getPriceFormatted());
            }
        }

        if (proUpgradeTrial) {
            ViewUtils.hideGone(subtitleTitleText);
            ViewUtils.hideGone(subtitleTextHint);
        } else
        if (!isProUpgradeAvailable() && (subtitleText == null || subtitleText.length() <= 0)) {
            if (yearly == null && monthly == null) {
                ViewUtils.hideGone(subtitleTitleText);
                ViewUtils.hideGone(subtitleTextHint);
            } else {
                // INVISIBLE keeps the views' space in the layout while prices exist, whereas GONE
                // above removes it.
                ViewUtils.hideInvisible(subtitleTitleText);
                ViewUtils.hideInvisible(subtitleTextHint);
            }
        } else {
            subtitleTitleText.setText(subtitleText);
            ViewUtils.show2(subtitleTitleText);
            ViewUtils.show2(subtitleTextHint);
        }
    }

    /**
     * Asked live from the license checker on every call; the populate methods and
     * resetPricesAndUpdate each query it again.
     */
    public boolean isProUpgradeAvailable() {
        return LicenseManager.getInstance().getLicenseChecker().canProUpgradeToPremium();
    }

    /**
     * Returns the same listener instance used by the close button, outer container and
     * continue-with-ads link.
     */
    @NonNull
    @Override
    public View.OnClickListener getBackClickListener() {
        return backClickListener;
    }

    /**
     * Reports RESULT_OK to the caller of show() before closing.
     */
    @Override
    public void finishGoPremium() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Builds a fresh request from the trial popup config on each call. Auto-prompt sources render
     * at once from the prices PurchaseHelper already has, passing -1, so that having no prices
     * closes the sheet immediately. Other sources wait for the store reply behind blinking
     * placeholders.
     */
    @Override
    public void initContent() {
        purchasedFrom = getIntent().getStringExtra("PurchasedFrom");
        _extra = new InAppPurchaseApi.SubscriptionPriceRequestExtra();
        _extra.forcedProductDef = new IapConfig(MonetizationUtils.getTrialPopupConfig());
        _extra.source = getTrackingSource();

        if (isAutoPromptSource()) {
            resetPricesAndUpdate(-1);
        } else {
            View placeholdersView = getPlaceholdersView();
            ViewUtils.show2(placeholdersView);
            // MonetizationUtils.blinkAnimation is a shared static animation; it is attached here
            // and stopped again when resetPricesAndUpdate clears the placeholder's animation.
            placeholdersView.setAnimation(MonetizationUtils.blinkAnimation);
            MonetizationUtils.blinkAnimation.start();
            // The store's answer (prices or an error code) comes back through the price listener.
            if (_purchaseHandler != null) {
                _purchaseHandler.delegate.requestPurchase(_extra);
            }
        }
    }

    /**
     * The result is set to RESULT_CANCELED after the superclass handling; auto-prompt sources are
     * not finished here, so closing them is left to that superclass handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        setResult(Activity.RESULT_CANCELED);

        if (!isAutoPromptSource()) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // While a pro upgrade is available, each resume asks the store again, and the reply
        // re-runs resetPricesAndUpdate with its response code.
        if (_purchaseHandler != null && isProUpgradeAvailable()) {
            _purchaseHandler.delegate.requestPurchase(_extra);
        }
        // Showing this sheet marks the EULA as accepted if it was not already.
        if (!EulaUtils.isAccepted()) {
            EulaUtils.accept();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // setupPopup needs the content view in place, so it runs here after super.onStart rather
        // than at construction.
        setupPopup();
    }

    /**
     * Reads the yearly trial length first and falls back to monthly only when yearly gives 0.
     * Example: yearly 0 days, monthly 3 gives 3. When both give 0 outside the trial-response
     * state, the case is reported, and if Debug.reportCondition returns true a remote default is
     * used, 7 unless configured, keyed by whether a yearly price exists.
     */
    public final int getTrialDays(@Nullable  InAppPurchaseApi.Price monthly, @Nullable  InAppPurchaseApi.Price yearly) {
        int trialDays = 0;

        if (yearly != null) {
            trialDays = yearly.getFreeTrialPeriodInDays();
        }

        if (trialDays == 0 && monthly != null) {
            trialDays = monthly.getFreeTrialPeriodInDays();
        }

        if (Debug.reportCondition(!proUpgradeTrial && trialDays == 0, "M: " + monthly + " Y: " + yearly)) {
            if (yearly != null) {
                trialDays = TagManager.getInt("trialPopupDefaultTrialPeriodYearly", 7);
            } else {
                trialDays = TagManager.getInt("trialPopupDefaultTrialPeriodMonthly", 7);
            }
        }

        return trialDays;
    }

    @Nullable
    public View getPlaceholdersView() {
        // May be null when the layout lacks the placeholder group; resetPricesAndUpdate checks for
        // that.
        return findViewById(R.id.constraint_placeholders);
    }

    /**
     * Bolds the first occurrence of the price inside the formatted string. Example: "Only $9.99 /
     * year" with price "$9.99" gives index 5 and a bold span from 5 to 10. If formatting does not
     * reproduce the price verbatim, the text is returned without bold.
     */
    public final SpannableStringBuilder buildBoldText(int stringRes, String price) {
        SpannableStringBuilder ssbTitleText = new SpannableStringBuilder(getString(stringRes, price));

        String subtitle = ssbTitleText.toString();
        int priceIndex = subtitle.indexOf(price);
        if (priceIndex >= 0) {
            // SPAN_EXCLUSIVE_EXCLUSIVE means text later inserted at either edge of the price is
            // not bolded.
            ssbTitleText.setSpan(new StyleSpan(Typeface.BOLD), priceIndex, priceIndex + price.length(),
                                 Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssbTitleText;
    }

    @Override
    public void resetPricesAndShowButtonsPrv(int responseCode) {
        // The store's reply from the purchase handler lands here and is passed on with its
        // response code unchanged.
        resetPricesAndUpdate(responseCode);
    }

    /**
     * Main render pass. It needs _extra and its product definition, which initContent sets, and
     * returns silently without them.
     */
    public void resetPricesAndUpdate(int responseCode) {
        if (_extra == null || _extra.forcedProductDef == null) {
            return;
        }

        final SubscriptionProduct product = _extra.forcedProductDef.getItem(InAppPurchaseApi.IapType.premium);

        // Prices come from PurchaseHelper's cache for the current IAP provider; a missing product
        // or unknown id gives null for that plan.
        InAppPurchaseApi.Price yearly = product == null ? null : PurchaseHelper.getPrice(product.yearlyId(), OverlayConfig.getIapProvider());
        InAppPurchaseApi.Price monthly = product == null ? null : PurchaseHelper.getPrice(product.monthlyId(), OverlayConfig.getIapProvider());

        View placeholdersView = getPlaceholdersView();
        if (placeholdersView != null) {
            placeholdersView.setAnimation(null);
            ViewUtils.hideGone(placeholdersView);
        }

        // Must be set before the populate calls below, since each of them reads it.
        proUpgradeTrial = isProUpgradeAvailable() && (responseCode == 3 ||
                                                      responseCode == 60);

        boolean error = monthly == null && yearly  == null;
        // Only the -1 code used by initContent's immediate path closes the sheet on missing
        // prices; any store response code instead renders the priceless layout.
        if (error && responseCode == -1) {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }

        // These calls are independent of each other, but all read the same prices and
        // proUpgradeTrial.
        populateRow1Title(monthly, yearly);
        populateRow2Title(monthly, yearly);
        populateSubtitle(monthly, yearly);
        populateHint(monthly, yearly, product);
        populateButtons(monthly, yearly, product);
        populateSaveRibbon(monthly, yearly, product);

        // 24 dp in pixels, e.g. 48 px at a density of 2.0; the icon bounds are set to that square
        // so every point gets the same size check mark.
        int size = DensityUtils.dpToPx(24);
        Drawable checkIcon;
        checkIcon = ActivityUtils.getTintedDrawable(R.drawable.ic_check, ContextCompat.getColor(this, R.color.color_00569a_ffffff));
        checkIcon.setBounds(0, 0, size, size);

        TextView point1View = findViewById(R.id.go_premium_point1);
        TextView point2View = findViewById(R.id.go_premium_point2);
        TextView point3View = findViewById(R.id.go_premium_point3);
        TextView point4View = findViewById(R.id.go_premium_point4);

        ViewUtils.show2(point1View);
        ViewUtils.show2(point2View);
        ViewUtils.show2(point3View);
        ViewUtils.show2(point4View);

        // With a pro upgrade, point 1 shows the 1200 value and point 3 a fixed text, and point 4
        // is hidden further below. Otherwise point 3 shows the 1200 value, and point 1 is hidden
        // when the app has no ads.
        if (isProUpgradeAvailable()) {
            String text = String.format(getString(R.string.go_premium_fc_trial_point5), 1200);
            point1View.setText(text);
            if (!FileManagerUtils.isLicensed()) {
                ViewUtils.hideGone(point1View);
            }
            point3View.setText(R.string.go_premium_fc_trial_point6);
        } else {
            String tmp = getString(R.string.go_premium_fc_trial_point3, 1200);
            point3View.setText(tmp);
            if (!FileManagerUtils.isLicensed()) {
                ViewUtils.hideGone(point3View);
            }
            if (!AdUtils.hasAnyAd()) {
                ViewUtils.hideGone(point1View);
            }
        }

        // Produces, for example, "50 GB" using the localized unit string.
        String cloudAllowedGB = String.valueOf(50);
        cloudAllowedGB += " " + getString(R.string.file_size_gb);

        point2View.setText(getString(R.string.fc_gopremium_dorleria_row_msg, cloudAllowedGB));

        PlatformHelper compatPlatform = VersionCompatibilityUtils.getInstance();
        // Only the left (start) drawable slot gets the shared tinted check icon; the other three
        // slots are cleared.
        compatPlatform.setCompoundDrawables(point1View, checkIcon, null, null, null);
        compatPlatform.setCompoundDrawables(point2View, checkIcon, null, null, null);
        compatPlatform.setCompoundDrawables(point3View, checkIcon, null, null, null);
        compatPlatform.setCompoundDrawables(point4View, checkIcon, null, null, null);

        // Without a license, hide the point that depends on it
        if (!FileManagerUtils.isLicensed()) {
            if (isProUpgradeAvailable()) {
                ViewUtils.hideGone(point1View);
            } else {
                ViewUtils.hideGone(point3View);
            }
        }

        if (isProUpgradeAvailable()) {
            ViewUtils.hideGone(point4View);
        }

        // The layout must contain a close view; it dismisses through the shared back listener.
        View close = findViewById(R.id.close);
        close.setOnClickListener(backClickListener);

        // The link is shown for "Auto prompt for trial" only when the remote interstitial flag is
        // on, and for the return-to-app prompt unconditionally. Either case also requires no pro
        // upgrade and at least one ad. Nothing here hides it again, so once shown it stays through
        // later updates.
        boolean allowTrialOnLaunchAdCase = "Auto prompt for trial".equals(purchasedFrom) && TagManager.getBooleanOrDefault("showInterstitialAdAppOpen", false);
        if ((allowTrialOnLaunchAdCase || "Auto prompt for trial on return to app".equals(purchasedFrom)) && !isProUpgradeAvailable() && AdUtils.hasAnyAd()) {
            TextView skipTrialView = findViewById(R.id.go_premium_button_continue_with_ads);
            skipTrialView.setPaintFlags(skipTrialView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            skipTrialView.setOnClickListener(backClickListener);
            skipTrialView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These seven literal sources make initContent render at once instead of requesting prices,
     * and keep onBackPressed from calling finish itself; a null source matches none.
     */
    public final boolean isAutoPromptSource() {
        return "Auto prompt for trial".equals(purchasedFrom) ||
               "Auto prompt for trial on return to app".equals(purchasedFrom) ||
               "ONBOARDING_EULA_FRAGMENT".equals(purchasedFrom) ||
               "AdditionalTrialFromImages".equals(purchasedFrom) ||
               "AdditionalTrialFromVideo".equals(purchasedFrom) ||
               "AdditionalTrialFromMusic".equals(purchasedFrom) ||
               "AdditionalTrialFromDelete".equals(purchasedFrom);
    }

    @Override
    public int getLayoutId() {
        // Layout that must supply every view id looked up in this class.
        return R.layout.go_premium_fc_trial_yearly_monthly;
    }

    /**
     * Always false here, so the unused-files branches in the populate methods run only if a
     * subclass overrides this.
     */
    public boolean isUnusedFilesMode() {
        return false;
    }
}
